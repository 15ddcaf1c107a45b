/*
 * Resolves a bucket's upload configuration, first from ConfigManager's cache and then from the
 * server, and builds a storage client from it. The client comes from a caller's factory or from
 * the config's client name, and createUploader wraps it in an Uploader. Every network call here
 * blocks, so uploadAsync runs the whole upload on the io scheduler.
 */
package app.upload;

import androidx.annotation.NonNull;
import io.reactivex.schedulers.Schedulers;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.StoreDataResult;
import cn.quavatro.core.bean.core.UploadConfig;

import app.api.ApiService;

import app.core.ConfigManager;
import log.Logger;
import app.rx.BaseObserver;
import app.upload2.AbstractUploader;

import functional.NamedConsumer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import network.ApiClient;

import retrofit2.Response;

import upload.AalsUploader;
import upload.AwsS3Uploader;
import upload.CommonUploader;
import upload.CosUploader;
import upload.OssUploader;
import upload.QiniuUploader;

import io.reactivex.Observable;

/**
 * 获取配置，创建上传工具
 */
public class UploadManager {
    /**
     * Lets a caller supply its own client; returning null or throwing falls back to the built-in
     * mapping in createClientFor.
     */
    public interface ClientFactory {
        AbstractUploader create(UploadConfig config);
    }

    /**
     * 创建客户端
     *
     * @param bucket 存储桶
     * @return 上传客户端
     */
    public static AbstractUploader createClient(String bucket) {
        return createClientWith(bucket, null);
    }

    /**
     * Returns null when no valid config is found. Exceptions from either builder are printed and
     * swallowed, so a null result is the only sign of failure.
     */
    public static AbstractUploader createClientWith(String bucket, ClientFactory factory) {
        AbstractUploader client = null;
        UploadManager manager = new UploadManager();
        UploadConfig config = manager.fetchUploadConfig(bucket);
        if (config == null) {
            return null;
        }
        if (factory != null) {
            try {
                client = factory.create(config);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (client == null) {
            try {
                client = manager.createClientFor(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return client;
    }

    /**
     * 上传文件
     *
     * @param file       文件
     * @param folderName 目录
     * @return 上传结果
     */
    public static StoreDataResult uploadFile(File file, String folderName, String path) throws Exception {
        // The path argument is used as the bucket name. A null name makes the stored key default
        // to the file's hash.
        if (file != null && file.exists()) {
            return createUploader(path, null).storeFile(file, null, folderName);
        }
        throw new Exception("获取文件失败!");
    }

    public static void uploadAsync(File file, String path, String folderName, String desc, NamedConsumer<StoreDataResult> callback) {
        // subscribeOn and observeOn both use io, so the callback runs on a background thread
        // rather than the main thread. Any error, including the exception thrown for a missing
        // file, reaches the callback as null.
        Observable.just(path)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(s -> {
                    return uploadFile(file, folderName, s);
                })
                .subscribe(new BaseObserver<StoreDataResult>() {
                    @Override
                    public void onNext(StoreDataResult result) {
                        if (callback != null) {
                            callback.accept(result);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.log("Upload Exception", e.getLocalizedMessage());
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }
                });
    }

    public static void uploadAsyncDefault(File file, String tag, String desc, NamedConsumer<StoreDataResult> callback) {
        // The tag is used as the bucket, and the folder is null.
        uploadAsync(file, tag, null, desc, callback);
    }


    public static Uploader createUploader(String bucket, ClientFactory factory) {
        AbstractUploader client = createClientWith(bucket, factory);
        if (client == null) {
            return null;
        }
        return new Uploader(bucket, client);
    }

    /**
     * Matching is exact and case-sensitive, so "OSS" or a null client name returns null.
     */
    public final AbstractUploader createClientFor(UploadConfig config) throws Exception {
        if ("cos".equals(config.getClient())) {
            return new CosUploader(config.getParams());
        } else if ("oss".equals(config.getClient())) {
            return new OssUploader(config.getParams());
        } else if ("qiniu".equals(config.getClient())) {
            return new QiniuUploader(config.getParams());
        } else if ("common".equals(config.getClient())) {
            return new CommonUploader(config.getParams());
        } else if ("aals".equals(config.getClient())) {
            return new AalsUploader(config.getParams());
        } else if ("awss3".equals(config.getClient())) {
            return new AwsS3Uploader(config.getParams());
        }
        return null;
    }

    /**
     * 获取上传配置
     */
    public final UploadConfig fetchUploadConfig(String bucket) {
        UploadConfig config = null;
        try {
            // The cache key is per bucket, and an entry is reused only while isValid holds. Cache
            // errors fall through to the network fetch.
            config = (UploadConfig) ConfigManager.getInstance().getCached("upload_config_" + bucket);
            if (config != null && config.isValid()) {
                return config;
            }
        } catch (Exception e) {
        }
        try {
            Response<ResultModel<UploadConfig>> resp = ApiClient.createService(ApiService.class)
                    .uploadConfig(bucket)
                    .execute();
            // A config is accepted only on HTTP 200 with body code 0 and valid data.
            if (resp != null && resp.code() == HttpURLConnection.HTTP_OK && resp.body().getCode() == 0
                    && resp.body().getData() != null && resp.body().getData().isValid()) {
                // The entry is cached for its expiry minus 600, but never less than 60, in the
                // same units as getExpiry. For example, 3600 gives 3000, and 300 gives max(60,
                // -300) = 60.
                ConfigManager.getInstance().saveWithExpiry("upload_config_" + bucket, resp.body().getData(),
                        Math.max(60, resp.body().getData().getExpiry() - 10 * 60));
                return resp.body().getData();
            }
        } catch (IOException exception) {
            // Only IOException is caught and logged here; other exceptions propagate to the
            // caller.
            Logger.log("Token获取失败:" + exception.getLocalizedMessage());
        }
        return null;
    }

}
