package upload;

import java.util.Map;

/**
 * Stand-in (written for the build): the "common" storage client; see UnavailableUploader.
 */
public class CommonUploader extends UnavailableUploader {

    public CommonUploader(Map<String, String> options) throws Exception {
        super(options);
    }

    @Override
    public String getClientName() {
        return "common";
    }
}
