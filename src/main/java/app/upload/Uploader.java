/*
 * Uploads one file to a bucket in stages. It hashes the file and asks the server through
 * queryStore whether that content is already stored; if so, it returns the server's result without
 * uploading. Otherwise it detects the type and image size, sends the file through the
 * AbstractUploader, and registers the upload with commitStore. The stream and URI variants first
 * copy into a uniquely named file under the cache "temp" directory, and files whose path contains
 * "/temp/" are deleted when an error is thrown or the upload is skipped.
 */
package app.upload;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.ApiService;

import app.AppContext;
import app.core.ObjectStore;
import app.platform.StorageDirs;
import store.StoreTask;
import app.upload2.AbstractUploader;
import app.util.IoUtils;
import app.util.Md5Utils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.StoreDataResult;

import network.ApiClient;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

import retrofit2.Response;

public class Uploader {

    /**
     * Created on first use in getImageInfo and reused on later calls; storeFileAdvanced reads its
     * detected type only after getImageInfo has run.
     */
    public FileTypeDetector detector;
    /**
     * Starts at -1. Any value of 0 or more is sent to the server with a true flag, and it makes a
     * failed queryStore fatal.
     */
    public long expiry;
    public final AbstractUploader client;
    public final String bucket;

    public Uploader(@NonNull String bucket, @NonNull AbstractUploader client) {
        this.client = client;
        this.bucket = bucket;
        this.expiry = -1;
    }

    public Uploader withExpiry(long expiry) {
        this.expiry = expiry;
        return this;
    }

    /**
     * Returns {w, h, type} or null. Files detected as xml whose text contains svg are retyped as
     * SVG, and their size is taken from viewBox. For example, viewBox="0 0 24 24" yields w "24"
     * and h "24" as strings. The value must split on single spaces into exactly four parts, or
     * info stays null.
     */
    public final JSONObject getImageInfo(File file) {
        if (detector == null) {
            detector = new FileTypeDetector(AppContext.getContext());
        }
        detector.detectFile(file);
        JSONObject info = null;
        if ("xml".equals(detector.getSubType())) {
            // 部分svg图片类型可能上报为xml
            // 尝试读取svg
            String svg = IoUtils.readStringFromFile(file);
            if (svg != null && (svg.contains("svg") || svg.contains("SVG"))) {
                detector.setType("image/svg+xml", "svg");
                int index = svg.indexOf("viewBox=\"");
                if (index > 0) {
                    // 9 is the length of viewBox=" so the value starts just past the opening
                    // quote.
                    int startIndex = index + 9;
                    int endIndex = svg.indexOf("\"", index + 11);
                    if (endIndex > startIndex) {
                        String value = svg.substring(startIndex, endIndex);
                        String[] vs = value.split(" ");
                        if (vs != null && vs.length == 4) {
                            info = new JSONObject();
                            try {
                                info.put("w", vs[2]).put("h", vs[3]).put("type", detector.getMainType());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

        } else if (detector.getMainType().startsWith("image/")) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This only decodes the bounds, so the dimensions are read without allocating pixels;
            // outWidth stays -1 when the file cannot be decoded.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            if (opts.outWidth != -1) {
                info = new JSONObject();
                try {
                    info.put("w", opts.outWidth).put("h", opts.outHeight).put("type", opts.outMimeType);
                } catch (Exception e) {
                }
            }
        }
        return info;
    }

    /**
     * Always throws. It deletes only files under a "/temp/" path, so files the caller owns
     * elsewhere are kept.
     */
    public final void throwAndCleanup(File local, @NonNull String message) throws Exception {
        if (local != null && local.getAbsolutePath().contains("/temp/")
                && local.exists()) {
            local.delete();
        }
        throw new Exception(message);
    }


    public StoreDataResult storeFile(@NonNull File file, String ext, String dir) throws Exception {
        return storeFileAdvanced(file, ext, dir, false);
    }

    /** 存储文件 */
    public StoreDataResult storeFileAdvanced(@NonNull File file, String name, String dir, boolean override) throws Exception {
        if (client == null) {
            throwAndCleanup(file, "初始化失败!");
        }
        if (file == null || !file.exists()) {
            throwAndCleanup(file, "无效的上传文件!");
        }
        String hash = Md5Utils.md5File(file);
        String key = name;
        if (key != null && key.contains("{md5}")) {
            key = name.replace("{md5}", hash);
        }
        // 通知服务器检测存储中是否存在你用的文件
        // 如果存在，可跳过上传过程
        ResultModel<StoreDataResult> data = null;
        try {
            Response<ResultModel<StoreDataResult>> resp = ApiClient.createService(ApiService.class)
                    .queryStore(
                            hash,
                            key == null || key.isEmpty() ? hash : key,
                            expiry,
                            expiry >= 0
                    ).execute();
            data = resp != null && resp.isSuccessful() ? resp.body() : null;
            if (data == null) {
                throw new Exception("意外错误!");
            }
        } catch (Exception e) {
            // With an expiry set, a failed query aborts the upload; without one, the failure is
            // ignored and the upload proceeds.
            if (expiry >= 0) {
                throwAndCleanup(file, "存储注册失败!");
            }
        }
        // Code 1 means the storage is full. Code 0 with data means the content is already stored,
        // so the temp copy is removed and the upload is skipped. Any other reply goes on to
        // upload.
        if (data != null && data.getCode() == 1) {
            throwAndCleanup(file, "存储空间已满!");
        } else if (data != null && data.getCode() == 0 && data.getData() != null) {
            if (file != null && file.getAbsolutePath().contains("/temp/")
                    && file.exists()) {
                file.delete();
            }
            return data.getData();
        }
        // This must run before the lines below, because it performs the detection that
        // appendSubType and getMainType read.
        JSONObject info = getImageInfo(file);
        String nameStr = key == null || key.isEmpty() ? detector.appendSubType(hash) : key;
        long size = file.length();
        // Errors from the client upload are not caught here, so they reach the caller.
        StoreTask task = client.upload(file, nameStr, dir, detector.getMainType());
        String nameAf = "";
        try {
            // The stored name is the task's "key" value, or the task name when that is empty.
            nameAf = task.getString("key", "");
            nameAf = TextUtils.isEmpty(nameAf) ? task.getName() : nameAf;
            Response<ResultModel<StoreDataResult>> resp = ApiClient.createService(ApiService.class)
                    .commitStore(
                            task.getUrl(),
                            nameStr,
                            hash,
                            size,
                            detector.getMainType(),
                            info == null ? "" : info.toString(),
                            bucket,
                            task.getString("bucket", ""),
                            nameAf,
                            expiry,
                            expiry >= 0,
                            override
                    ).execute();
            // Commit errors are swallowed, so a failed commit still returns a result built from -1
            // and the task URL.
            data = resp != null && resp.isSuccessful() ? resp.body() : null;
        } catch (Exception e) {
        }
        return data != null && data.getCode() == 0 && data.getData() != null
                ? data.getData()
                : new StoreDataResult(-1, task.getUrl());
    }

    /** 通过stream直接创建临时文件上传 */
    public StoreDataResult storeStream(@NonNull InputStream stream, String name, String dir) throws Exception {
        return storeStreamAdvanced(stream, name, dir, false);
    }

    /** 通过stream直接创建临时文件上传 */
    public StoreDataResult storeStreamAdvanced(@NonNull InputStream stream, String name, String dir, boolean override) throws Exception {
        // The temp name hashes a random UUID and the current time, then appends "_" and name, so
        // concurrent calls get separate files. The same name is passed on as the key, so any
        // "{md5}" in it is substituted there.
        File temp = new File(ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "temp"), Md5Utils.md5String(UUID.randomUUID() + "_" + System.currentTimeMillis()) + "_" + name);
        if (!IoUtils.writeStreamToFile(temp, stream)) {
            throw new Exception("上传内容读取失败!");
        }
        return storeFileAdvanced(temp, name, dir, override);
    }

    public StoreDataResult storeUri(@NonNull String uri, String name, String dir) throws Exception {
        return storeUriAdvanced(uri, name, dir, false);
    }

    public StoreDataResult storeUriAdvanced(@NonNull String uri, String name, String dir, boolean override) throws Exception {
        File temp = new File(ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "temp"), Md5Utils.md5String(UUID.randomUUID() + "_" + System.currentTimeMillis()) + "_" + name);
        // A failed copy throws before any hashing or network call.
        if (!IoUtils.copyUriToFile(AppContext.getContext(), temp, Uri.parse(uri))) {
            throw new Exception("上传内容读取失败!");
        }
        return storeFileAdvanced(temp, name, dir, override);
    }

}
