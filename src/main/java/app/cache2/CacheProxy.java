/*
 * Adapts the SerializableCache interface to the CacheDatabase singleton by forwarding each keyed
 * operation to it; clear does nothing and size always reports 0.
 */
package app.cache2;

import java.io.Serializable;

import cache.SerializableCache;

import cachedb.CacheDatabase;

public class CacheProxy implements SerializableCache {

    @Override
    public boolean setEnabled(boolean enabled) {
        // Reports true only when the database's clearCache returns a count above zero for the
        // given flag.
        return CacheDatabase.getInstance().clearCache(enabled) > 0;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean contains(String key) {
        return CacheDatabase.getInstance().containsCache(key);
    }

    @Override
    public boolean remove(String key) {
        return CacheDatabase.getInstance().removeCache(key);
    }

    @Override
    public <T extends Serializable> boolean putWithExpiry(String key, T value, long expiry) {
        return CacheDatabase.getInstance().putCache(key,value,expiry);
    }

    @Override
    public <T extends Serializable> T get(String key) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the caller uses the value.
        return (T) CacheDatabase.getInstance().getCache(key);
    }

    @Override
    public long size() {
        return 0;
    }
}
