/*
 * BaseCache that keeps created instances only through weak references in a ConcurrentHashMap, so
 * an object can be collected once nothing else holds it. getCached then yields null and
 * getOrCreate builds a fresh one, while the map entry itself stays until it is overwritten or
 * cleared.
 */
package app.cache3;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeakReferenceCache<K, V> extends BaseCache<K, V> {

    public final Map<K, WeakReference<V>> weakMap;

    public WeakReferenceCache() {
        this.weakMap = new ConcurrentHashMap<>();
    }

    @Override
    public V createInstance(K key, Class<? extends V> cls) {
        V value = super.createInstance(key, cls);
        if (value != null) {
            weakMap.put(key, new WeakReference<>(value));
        }
        return value;
    }

    @Override
    public V getCached(@NonNull K key) {
        WeakReference<V> ref = weakMap.get(key);
        return (ref != null) ? ref.get() : null;
    }

    @Override
    public void clear() {
        weakMap.clear();
    }
}
