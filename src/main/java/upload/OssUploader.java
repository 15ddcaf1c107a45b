package upload;

import java.util.Map;

/**
 * Stand-in (written for the build): the "oss" storage client; see UnavailableUploader.
 */
public class OssUploader extends UnavailableUploader {

    public OssUploader(Map<String, String> options) throws Exception {
        super(options);
    }

    @Override
    public String getClientName() {
        return "oss";
    }
}
