/*
 * Uploads a file to a form upload endpoint configured by url, host and token options, and returns
 * a store task pointing at the uploaded file. The request is a multipart POST carrying the token,
 * an optional content type, the storage key and the file itself. It is sent synchronously on the
 * shared HTTP client.
 */
package upload;

import android.text.TextUtils;

import network.ApiClient;
import store.StoreTask;
import app.upload2.AbstractUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QiniuUploader extends AbstractUploader {

    public QiniuUploader(Map<String, String> options) throws Exception {
        super(options);
    }

    @Override
    public void init(Map<String, String> options) throws Exception {
        // Rejects a null or empty option map, or any blank url, host or token.
        if (options == null || options.size() < 1 || TextUtils.isEmpty(options.get("url")) || TextUtils.isEmpty(options.get("host")) || TextUtils.isEmpty(options.get("token"))) {
            throw new Exception("七牛云参数不完整!");
        }
    }

    @Override
    public StoreTask doUpload(File file, String originName, String joinPath, String fileName, String contentType) throws Exception {

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token", getOptionOr("token", ""));

        if (contentType != null && !contentType.isEmpty()) {
            builder.addFormDataPart("Content-Type", contentType);
        }

        builder.addFormDataPart("key", fileName);
        // Without a content type, the file part gets no media type.
        builder.addFormDataPart("file", originName, RequestBody.create(contentType == null || contentType.isEmpty() ? null : MediaType.parse(contentType), file));

        Request.Builder requestBuilder = new Request.Builder().url(getOptionOr("url", "")).post(builder.build());
        // try-with-resources closes the response, and any non-success status becomes an exception.
        try (Response response = ApiClient.getInstance().getClient().newCall(requestBuilder.build()).execute()) {
            if (response == null || !response.isSuccessful()) {
                throw new Exception("文件上传失败!");
            }
        }

        // The result location is the host option joined with the key, and the key is recorded
        // again as a parameter.
        return new StoreTask(joinPath(getOptionOr("host", ""), fileName), fileName, new HashMap<>()).addParam("key", fileName);
    }
}
