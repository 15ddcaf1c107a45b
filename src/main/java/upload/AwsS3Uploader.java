package upload;

import java.util.Map;

/**
 * Stand-in (written for the build): the "awss3" storage client; see UnavailableUploader.
 */
public class AwsS3Uploader extends UnavailableUploader {

    public AwsS3Uploader(Map<String, String> options) throws Exception {
        super(options);
    }

    @Override
    public String getClientName() {
        return "awss3";
    }
}
