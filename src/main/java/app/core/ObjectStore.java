/*
 * Global registry of objects keyed by string, built on an LRU memory cache. getByKey lazily
 * creates the store and asks it to get or create the entry, using the class name when no key is
 * given. So getByType(X.class) and getByKey(X.getName(), X.class) reach the same entry. release
 * clears and drops the store, and the next lookup starts a new one.
 */
package app.core;

import android.text.TextUtils;

import app.cache3.LruMemoryCache;

/**
 * 一个全局的对象存储区域，基于缓存实现
 */
public class ObjectStore extends LruMemoryCache<String, Object> {

    public static ObjectStore store = null;

    /**
     * 释放管理器
     */
    public static void release() {
        if (store != null) {
            store.clear();
        }
        store = null;
    }

    public ObjectStore() {
        super(10);
    }

    public static <T> T getByType(Class<T> type) {
        return getByKey(null, type);
    }

    public static <T> T getByKey(String key, Class<T> type) {
        if (type == null) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            key = type.getName();
        }
        if (store == null) {
            store = new ObjectStore();
        }

        return (T) store.getOrCreate(key, type);
    }

}
