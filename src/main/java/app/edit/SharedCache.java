/*
 * Lazily builds one process-wide SharedCache (an LruMemoryCache constructed with 10) and hands out
 * objects by string key, defaulting the key to the class name. release clears the cache and drops
 * it, so the next obtain call starts with a new, empty one.
 */
package app.edit;

import android.text.TextUtils;

import app.cache3.LruMemoryCache;

/**
 * 共享的数据存储器
 */
public class SharedCache extends LruMemoryCache {
    /**
     * Created by the first obtainNamed call and set back to null by release.
     */
    public static SharedCache instance;

    public SharedCache() {
        super(10);
    }

    /**
     * 释放
     */
    public static void release() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    /**
     * 获取数据
     */
    public static <T> T obtain(Class<T> clazz) {
        return obtainNamed(null, clazz);
    }

    /**
     * 获取数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T obtainNamed(String uuid, Class<T> clazz) {
        if (clazz == null) return null;
        // A null or empty uuid falls back to the class name, so obtain(Foo.class) and
        // obtainNamed("", Foo.class) reach the same entry.
        if (TextUtils.isEmpty(uuid)) {
            uuid = clazz.getName();
        }
        if (instance == null) {
            instance = new SharedCache();
        }
        return (T) instance.getOrCreate(uuid, clazz);
    }
}
