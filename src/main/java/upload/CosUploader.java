package upload;

import java.util.Map;

/**
 * Stand-in (written for the build): the "cos" storage client; see UnavailableUploader.
 */
public class CosUploader extends UnavailableUploader {

    public CosUploader(Map<String, String> options) throws Exception {
        super(options);
    }

    @Override
    public String getClientName() {
        return "cos";
    }
}
