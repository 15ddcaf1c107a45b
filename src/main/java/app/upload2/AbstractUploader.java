/*
 * Base class for upload backends: it holds the string options, works out the stored file name and
 * full storage path, and hands the actual transfer to doUpload. Streams and content URIs are first
 * copied into a uniquely named file under the external cache's temp folder, then follow the same
 * file path. After doUpload returns or throws, a source file whose absolute path contains /temp/
 * is deleted.
 */
package app.upload2;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import app.AppContext;
import app.core.ObjectStore;
import app.platform.StorageDirs;
import store.StoreTask;
import app.upload.FileTypeDetector;
import app.util.AppUtils;
import app.util.IoUtils;
import app.util.Md5Utils;

/**
 * 抽象的上传管理器
 */
public abstract class AbstractUploader {

    /**
     * 上传插件的配置
     */
    public Map<String, String> options;


    public AbstractUploader(Map<String, String> options) throws Exception {
        this.options = options;
        // init runs inside this constructor, before any field initializers of the subclass have
        // executed, so it can rely only on the options argument.
        init(options);
    }

    public static String joinPath(String path1, String path2) {
        String s = "/";
        // Two null or empty parts give "/", and "a" with an empty second part gives "a/"; a slash
        // is appended only when path1 lacks one.
        if (path1 != null && !path1.isEmpty()) {
            s = path1 + (path1.endsWith("/") ? "" : "/");
        }
        if (path2 != null && !path2.isEmpty()) {
            s += AppUtils.trimChars(path2, "/");
        }
        return s;
    }

    /**
     * 初始化配置信息，失败抛出异常
     */
    public abstract void init(Map<String, String> options) throws Exception;

    /**
     * 获取配置信息
     */
    public String getOption(String k) {
        return getOptionOr(k, "");
    }

    public String getOptionOr(String k, String def) {
        // An empty key, a null or empty map, or a missing key all yield def; a value stored as an
        // empty string is returned as it is.
        if (TextUtils.isEmpty(k) || options == null || options.size() < 1) return def;
        String v = options.get(k);
        return v == null ? def : v;
    }


    /**
     * 上传本地路径文件
     *
     * @param toDir      放置第几根目录的子文件夹下
     * @param toFileName 上传后的文件名
     */
    public StoreTask upload(@NonNull File file, String toFileName, String toDir, String fileType) throws Exception {
        if (file == null || !file.exists()) {
            throw new Exception("无效的上传文件!");
        }
        // Replaces every {md5} in the name with the file's MD5, so "{md5}.jpg" keeps its
        // extension; fileType then passes through unchanged.
        if (toFileName != null && toFileName.contains("{md5}")) {
            String fileMd5 = Md5Utils.md5File(file);
            toFileName = toFileName.replace("{md5}", fileMd5);
        } else if (toFileName == null || toFileName.isEmpty()) {
            FileTypeDetector typeProvider = new FileTypeDetector(AppContext.getContext());
            typeProvider.detectFile(file);
            // 由内容类型判定文件子类型
            String ext = typeProvider.appendSubType(Md5Utils.md5File(file));
            if (fileType == null || fileType.isEmpty()) {
                // 由内容类型自动获取文件类型
                fileType = typeProvider.getMainType();
            }
            toFileName = ext; // 将文件命名为文件内容对应的md5值, 扩展名也是
        }

        // 获取相对的根目录
        String relativeRootPath = getOptionOr("folder", null);
        relativeRootPath = relativeRootPath == null || relativeRootPath.isEmpty()
                ? "" : AppUtils.trimChars(relativeRootPath, "/");

        // 用于拼接完整的存储路径，相对根目录为""时不拼接
        StringBuilder storeFipathBuilder = new StringBuilder();
        // 拼接相对根目录路径
        storeFipathBuilder.append(relativeRootPath.isEmpty() ? "" : (relativeRootPath + "/"));

        // 拼接动态文件夹的相对根目录路径
        toDir = toDir == null || toDir.isEmpty() ? "" : AppUtils.trimChars(toDir, "/");
        // Example: folder "img", toDir "a" and name "x.png" give img/a/x.png, while an empty
        // folder and toDir give just x.png.
        storeFipathBuilder.append(toDir.isEmpty() ? "" : (toDir + "/"));
        storeFipathBuilder.append(toFileName); // 完整的存储路径

        try {
            StoreTask storeTask = doUpload(file, toFileName, toDir, storeFipathBuilder.toString(), fileType);
            // 如果源文件是缓存文件，则清除掉
            if (file.getAbsolutePath().contains("/temp/")) {
                file.delete();
            }
            return storeTask;
        } catch (Exception e) {
            // 如果源文件是缓存文件，则清除掉
            if (file.getAbsolutePath().contains("/temp/")) {
                file.delete();
            }
            throw e;
        }
    }

    public StoreTask uploadStream(@NonNull InputStream input, String toFileName, String toDir, String fileType) throws Exception {
        // 映射文件根目录
        File targetDir = ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "temp");
        // The MD5 of a random UUID plus the time prefixes the name, so concurrent uploads with the
        // same name do not share a cache file. upload still receives the caller's toFileName, and
        // a null one makes the cache name end in _null.
        File targetFile = new File(targetDir, Md5Utils.md5String(UUID.randomUUID() + "_" + System.currentTimeMillis()) + "_" + toFileName);
        if (IoUtils.writeStreamToFile(targetFile, input)) {
            return upload(targetFile, toFileName, toDir, fileType);
        } else {
            throw new Exception("上传内容读取失败!");
        }
    }

    public StoreTask uploadUri(@NonNull String input, String toFileName, String toDir, String fileType) throws Exception {
        // 映射文件根目录
        File targetDir = ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "temp");
        File targetFile = new File(targetDir, Md5Utils.md5String(UUID.randomUUID() + "_" + System.currentTimeMillis()) + "_" + toFileName);
        // Follows the same copy-then-upload flow, reading the content behind the parsed URI
        // string.
        if (IoUtils.copyUriToFile(AppContext.getContext(), targetFile, Uri.parse(input))) {
            return upload(targetFile, toFileName, toDir, fileType);
        } else {
            throw new Exception("上传内容读取失败!");
        }
    }

    /**
     * 上传管理器执行上传
     *
     * @param uploadFile 要上传的文件
     * @param fileName   上传后的文件名
     * @param toDir      要上传到的目录，已经处理好了，末尾不用添加/
     * @param fipath     完整的存储路径
     * @param fileType   文件类型
     */
    public abstract StoreTask doUpload(File uploadFile, String fileName, String toDir, String fipath, String fileType) throws Exception;
}
