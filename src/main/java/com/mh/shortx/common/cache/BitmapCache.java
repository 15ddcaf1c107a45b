package com.mh.shortx.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in written from its callers: an in-memory cache of the blurred backdrop bitmaps, keyed by
 * image url. getInstance() creates it, peekInstance() only returns it when it exists, release()
 * drops it (the entries are left to the garbage collector, since views may still show them).
 */
public class BitmapCache {

    public static final int MAX_BYTES = 8 * 1024 * 1024;

    private static BitmapCache instance;

    public final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public static synchronized BitmapCache peekInstance() {
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.cache.evictAll();
            instance = null;
        }
    }

    public Bitmap get(String key) {
        Bitmap bitmap = key == null ? null : cache.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
