/*
 * BaseCache backed by an android.util.LruCache of strong references. Each instance that
 * createInstance builds is stored under its key, so later getOrCreate calls return it until the
 * LRU evicts it or clear empties the cache.
 */
package app.cache3;

import android.util.LruCache;

import androidx.annotation.NonNull;

public class LruMemoryCache<K, V> extends BaseCache<K, V> {

    public final LruCache<K, V> lruCache;

    public LruMemoryCache(int maxSize) {
        this.lruCache = new LruCache<>(maxSize);
    }

    @Override
    public V createInstance(K key, Class<? extends V> cls) {
        V value = super.createInstance(key, cls);
        if (value != null) {
            lruCache.put(key, value);
        }
        return value;
    }

    @Override
    public V getCached(@NonNull K key) {
        return lruCache.get(key);
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

    public LruCache<K, V> getLruCache() {
        return lruCache;
    }
}
