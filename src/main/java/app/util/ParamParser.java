/*
 * Lenient readers for values in URI query strings and string maps, with a caller-supplied default
 * whenever the source or key is missing or the text won't parse, plus two URI file helpers.
 * getUriCacheFile keeps a local copy of URI content in an external files folder, named by a hash
 * of the URI text, and looks it up through the StorageDirs instance from ObjectStore. canOpenUri
 * only tests whether the content resolver can open a stream.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.AppContext;
import app.core.ObjectStore;
import app.platform.StorageDirs;

/**
 * <p> 工具方法整理
 * <p> - uri.toString() = scheme://host:port/path?query#fragment
 * <p> - uri.getQueryParameter("query") 是URI中对应参数的值
 * <p> - uri.getQueryParameters()返回一个集合对象
 */
@SuppressWarnings("unused")
public class ParamParser {

    /** 根据 key 从 URI的query 部分提取数字 <p>*如果没有则返回 defaultValue */
    public static long getUriLong(Uri uri, String key, long defaultValue) {
        if (uri != null) {
            String value = uri.getQueryParameter(key);
            if (value != null) {
                try {
                    // A value that fails to parse leaves defaultValue unchanged; for example "12a"
                    // returns the default.
                    defaultValue = Long.parseLong(value);
                } catch (Exception ignored) {
                }
            }
        }
        return defaultValue;
    }


    /** 根据key 从 map 对象里获取 int 数据 <p>*如果没有则返回 defaultValue */
    public static int getMapInt(Map<String, String> m, String key, int defaultValue) {
        if (m == null || key == null || !m.containsKey(key)) {
            return defaultValue;
        }
        try {
            // A key that is present but maps to null makes parseInt throw, so the default is
            // returned.
            return Integer.parseInt(m.get(key));
        } catch (Exception ignored) {
        }
        return defaultValue;
    }


    /** 根据key 从 map 对象里获取 long 数据 <p>* 如果没有则返回 defaultValue */
    public static long getMapLong(Map<String, String> m, String key, long defaultValue) {
        if (m == null || key == null || !m.containsKey(key)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(m.get(key));
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /** 根据key 从 map 对象里获取 String 数据 <p>*如果没有则返回 defaultValue */
    public static String getMapString(Map<String, String> m, String key, String defaultValue) {
        if (m == null || key == null || !m.containsKey(key)) {
            return defaultValue;
        }
        try {
            String ret = m.get(key);
            return ret != null ? ret : defaultValue;
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /** 根据key 从 map 对象里获取 boolean 数据 <p>*如果没有则返回 defaultValue */
    public static boolean getMapBoolean(Map<String, String> m, String key, boolean defaultValue) {
        if (m == null || key == null || !m.containsKey(key)) {
            return defaultValue;
        }
        try {
            // parseBoolean never throws: a null value or any text other than "true" (in any case)
            // gives false rather than defaultValue.
            return Boolean.parseBoolean(m.get(key));
        } catch (Exception ignored) {
        }
        return defaultValue;

    }

    /** 根据 key 从 URI的query 部分提取字符串 <p>* 如果没有则返回 defaultValue */
    public static String getUriString(Uri uri, String key, String defaultValue) {
        if (uri != null) {
            String value = uri.getQueryParameter(key);
            // An empty value such as "?key=" is returned as it is, not replaced by the default.
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    /** 获取URI中的文件 */
    public static File getUriCacheFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        StorageDirs storageDirs = ObjectStore.getByType(StorageDirs.class);
        File dir = storageDirs.getExternalFilesDir(AppContext.get(), "shared_provider");
        // The file name comes only from the URI text, so the same URI always maps to the same
        // file.
        File target = new File(dir, Md5Utils.md5String(uri.toString()));
        // An existing file is reused without copying again, so later changes at the URI are not
        // picked up; the copy runs only when the file is absent, and null is returned if it fails.
        if (target.exists() || IoUtils.copyUriToFile(AppContext.get(), target, uri)) {
            return target;
        }
        return null;
    }

    /** 判断URI是否可读 */
    public static boolean canOpenUri(Context ctx, Uri uri) {
        if (uri == null) {
            return false;
        }
        InputStream in = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            in = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    // The stream is only opened as a test, so it is closed right away.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }
}
