/*
 * Wraps an androidx LruCache so each value carries an expiry time, and hides or evicts entries
 * whose time has passed. Expired entries are removed lazily: get and remove check only the entry
 * they touch, while trim and snapshot sweep the whole map. ExpiringEntry fixes its deadline in
 * wall-clock milliseconds when put creates it, and a deadline of 0 means the entry never expires.
 */
package app.cache3;

import androidx.collection.LruCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExpiringCache<K, V> {

    /**
     * Holds ExpiringEntry wrappers; with no sizeOf override, maxSize counts entries.
     */
    public final LruCache<K, ExpiringEntry> cache;

    public ExpiringCache(int maxSize) {
        cache = new LruCache(maxSize);
    }

    public void trim(boolean all) {
        if (all) {
            cache.evictAll();
            return;
        }
        // Iterates over a copy from cache.snapshot(), so removing from the live cache inside the
        // loop does not disturb the iteration.
        Iterator<Map.Entry<K, ExpiringEntry>> it = cache.snapshot().entrySet().iterator();
        long current = System.currentTimeMillis();
        Map.Entry<K, ExpiringEntry> entry;
        ExpiringEntry valueEntity;
        while (it.hasNext()) {
            entry = it.next();
            if (entry == null) {
                continue;
            }
            valueEntity = entry.getValue();
            // Entries with expiresAt 0 are kept; any other deadline earlier than now is dropped.
            if (valueEntity == null || (valueEntity.expiresAt != 0 && valueEntity.expiresAt < current )) {
                cache.remove(entry.getKey());
            }
        }
    }

    public void clear() {
        trim(true);
    }

    public V get(K key) {
        ExpiringEntry<V> entry = cache.get(key);
        if (entry == null) {
            return null;
        }

        // Here an entry whose deadline is exactly now counts as expired, and the stale entry is
        // removed on read.
        if (entry.expiresAt != 0 && entry.expiresAt <= System.currentTimeMillis()) {
            cache.remove(key);
            return null;
        }

        return entry.value;
    }

    public V put(K key, V value, long seconds) {
        if (value == null) {
            cache.remove(key);
            return null;
        }

        // A null value only removes the key. Otherwise the method returns null if the key was new,
        // and returns value if it replaced an earlier entry.
        if (cache.put(key, new ExpiringEntry(value, seconds)) == null) {
            return null;
        }
        return value;
    }

    public V remove(K key) {
        ExpiringEntry<V> entry = cache.remove(key);
        // 条目不存在或已过期时返回 null，其他条目保留
        if (entry == null) {
            return null;
        }

        // The entry is already gone from the cache; an expired one just reports null.
        if (entry.expiresAt != 0 && entry.expiresAt <= System.currentTimeMillis()) {
            return null;
        }

        return entry.value;
    }

    public void resize(int maxSize) {
        cache.resize(maxSize);
    }

    public Map<K, V> snapshot() {
        Map<K, V> values = new LinkedHashMap<>();
        Iterator<Map.Entry<K, ExpiringEntry>> it = cache.snapshot().entrySet().iterator();
        long current = System.currentTimeMillis();
        Map.Entry<K, ExpiringEntry> entry;
        ExpiringEntry valueEntity;
        while(it.hasNext()) {
            entry = it.next();
            if (entry == null) {
                continue;
            }
            valueEntity = entry.getValue();
            // Expired entries are evicted during the sweep, so the returned map holds only live
            // values, in the LRU's order.
            if (valueEntity == null || (valueEntity.expiresAt != 0 && valueEntity.expiresAt < current)) {
                cache.remove(entry.getKey());
            } else {
                values.put(entry.getKey(), (V) valueEntity.value);
            }
        }
        return values;
    }


    public static class ExpiringEntry<T> {

        public T value;

        public long expiresAt;

        public ExpiringEntry(T value, long seconds) {
            this.value = value;
            // Example: seconds 60 at time t ms gives expiresAt t + 60000, and seconds 0 gives 0,
            // which never expires.
            expiresAt = (seconds == 0) ? 0 : (System.currentTimeMillis() + seconds * 1000);
        }

    }

}
