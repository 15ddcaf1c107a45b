package cache2;

import java.io.Serializable;

import app.cache3.ExpiringCache;
import cache.SerializableCache;

/**
 * Stand-in (written for the build): a memory LRU of memorySize entries (none when memorySize is 0)
 * over a backing SerializableCache (usually a DirectoryStore). Expiry times are in seconds from
 * now, 0 = never. clear() drops only the memory layer; setEnabled(true) also wipes the backing
 * store and setEnabled(false) trims the expired entries. A value read from the backing store is
 * kept in memory until the time it expires there.
 */
public class LruSerializableCache implements SerializableCache {

    public final ExpiringCache<String, Serializable> memory;

    public final SerializableCache cache;

    public LruSerializableCache(int memorySize, SerializableCache cache) {
        this.memory = memorySize > 0 ? new ExpiringCache<String, Serializable>(memorySize) : null;
        this.cache = cache;
    }

    public SerializableCache getCache() {
        return cache;
    }

    @Override
    public boolean setEnabled(boolean all) {
        if (memory != null) {
            memory.trim(all);
        }
        return cache == null || cache.setEnabled(all);
    }

    @Override
    public void clear() {
        if (memory != null) {
            memory.clear();
        }
    }

    @Override
    public boolean contains(String key) {
        return (memory != null && memory.get(key) != null) || (cache != null && cache.contains(key));
    }

    @Override
    public boolean remove(String key) {
        boolean removed = memory != null && memory.cache.remove(key) != null;
        return (cache != null && cache.remove(key)) || removed;
    }

    @Override
    public <T extends Serializable> boolean putWithExpiry(String key, T value, long diffTime) {
        if (value == null) {
            remove(key);
            return true;
        }
        if (memory != null) {
            memory.put(key, value, Math.max(diffTime, 0));
        }
        boolean saved = cache != null && cache.putWithExpiry(key, value, diffTime);
        return saved || memory != null;
    }

    @Override
    public <T extends Serializable> T get(String key) {
        Serializable value = memory != null ? memory.get(key) : null;
        if (value != null || cache == null) {
            return (T) value;
        }
        if (cache instanceof DirectoryStore) {
            DirectoryStore.Entry entry = ((DirectoryStore) cache).getEntry(key);
            if (entry == null) {
                return null;
            }
            if (memory != null) {
                long left = entry.validAt == 0 ? 0 : Math.max(1, (entry.validAt - System.currentTimeMillis() + 999) / 1000);
                memory.put(key, entry.value, left);
            }
            return (T) entry.value;
        }
        return cache.get(key);
    }

    /**
     * The same lookup as get, untyped.
     */
    public Serializable getRaw(String key) {
        return get(key);
    }

    public <T extends Serializable> T get(String key, T defValue) {
        return getOrDefault(key, defValue);
    }

    public boolean put(String key, Serializable value, long diffTime) {
        return putWithExpiry(key, value, diffTime);
    }

    /**
     * Writes to the backing store; keepInMemory also keeps the value in memory, else the memory
     * copy is dropped so the next get reads the stored one.
     */
    public boolean save(String key, Serializable value, long diffTime, boolean keepInMemory) {
        if (!keepInMemory) {
            if (memory != null) {
                memory.cache.remove(key);
            }
            return cache != null && cache.putWithExpiry(key, value, diffTime);
        }
        return putWithExpiry(key, value, diffTime);
    }

    @Override
    public long size() {
        return cache != null ? cache.size() : (memory != null ? memory.cache.size() : 0);
    }
}
