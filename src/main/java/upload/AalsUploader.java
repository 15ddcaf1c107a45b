package upload;

import java.util.Map;

/**
 * Stand-in (written for the build): the "aals" storage client; see UnavailableUploader.
 */
public class AalsUploader extends UnavailableUploader {

    public AalsUploader(Map<String, String> options) throws Exception {
        super(options);
    }

    @Override
    public String getClientName() {
        return "aals";
    }
}
