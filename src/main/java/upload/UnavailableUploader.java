package upload;

import java.io.File;
import java.util.Map;

import app.upload2.AbstractUploader;
import store.StoreTask;

/**
 * Stand-in (written for the build): the base of the storage clients whose cloud SDKs are not part
 * of this build (cos, oss, common, aals, awss3). They are made as the upload config asks, but every
 * upload fails with an exception naming the client, which the upload callers report as a failed
 * upload. The working client is QiniuUploader (a plain form POST).
 */
public abstract class UnavailableUploader extends AbstractUploader {

    public UnavailableUploader(Map<String, String> options) throws Exception {
        super(options);
    }

    public abstract String getClientName();

    @Override
    public void init(Map<String, String> options) throws Exception {
    }

    @Override
    public StoreTask doUpload(File uploadFile, String fileName, String toDir, String fipath, String fileType) throws Exception {
        throw new Exception("不支持的上传方式:" + getClientName());
    }
}
