/*
 * Process-wide in-memory map of buckets, one per class name plus a "default" bucket for a null
 * type, each mapping string keys to objects. Values are put and read by type and key. putValue
 * never stores null: putting null removes the key, so a missing key simply yields the caller's
 * default.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个内存缓存的对象
 */
public class MemoryCache {

    public final Map<String, Map<String, Object>> cache;

    public static MemoryCache instance = null;

    /**
     * 释放管理器
     */
    public static void release() {
        if (instance != null) {
            instance.cache.clear();
            instance = null;
        }
    }

    public MemoryCache() {
        cache = new HashMap<>();
    }

    /** 获取实例 */
    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public void clear() {
        clearBucket(null);
    }

    public void clearBucket(Class<?> type) {
        if (type == null) {
            cache.clear();
        } else {
            cache.remove(type.getName());
        }

    }

    public <T> T removeValue(Class<?> type, String key, T target) {
        return getValue(type, key, target, true);
    }

    /**
     * A null or empty key returns target unchanged. Reading never creates a bucket, because the
     * true flag makes getOrCreateBucket only look up. With isRemove the value is taken out, so a
     * second removeValue for the same key returns the default.
     */
    public <T> T getValue(Class<?> type, String key, T target, boolean isRemove) {
        if (key == null || key.isEmpty()) {
            return target;
        }
        Object value = null;
        Map<String, Object> bucket = getOrCreateBucket(type, true);
        if (!key.isEmpty() && bucket != null && bucket.containsKey(key)) {
            if (isRemove) {
                value = bucket.remove(key);
            } else {
                value = bucket.get(key);
            }
        }
        if (value != null) {
            return (T) value;
        }
        return target;
    }

    public <T> T removeGlobalValue(String key, T target) {
        return removeValue(null, key, target);
    }

    public final Map<String, Object> getBucket(Class<?> type) {
        return getOrCreateBucket(type, false);
    }

    /**
     * With isGet true this only looks up and may return null; with false it creates and registers
     * an empty bucket when missing, so getBucket always returns a map.
     */
    public final Map<String, Object> getOrCreateBucket(Class<?> type, boolean isGet) {
        String key = "default";
        if (type != null) {
            key = type.getName();
        }
        Map<String, Object> bucket = cache.get(key);
        if (!isGet && bucket == null) {
            bucket = new HashMap<>();
            cache.put(key, bucket);
        }
        return bucket;
    }

    public MemoryCache putValue(Class<?> type, String key, Object value) {
        if (key == null || key.isEmpty()) {
            return this;
        }
        if (value != null) {
            // Writes go through getBucket, so the bucket is created on first put.
            getBucket(type).put(key, value);
        } else {
            // Removing with a null value never creates a bucket that does not exist.
            Map<String, Object> bucket = getOrCreateBucket(type, true);
            if (bucket != null) {
                bucket.remove(key);
            }
        }
        return this;
    }

    public MemoryCache putGlobalValue(String key, Object value) {
        return putValue(null, key, value);
    }
}
