/*
 * Abstract base for caches of reflectively created objects: getOrCreate returns the subclass's
 * cached value for a key and, on a miss, calls createInstance, which builds a new object through
 * the class's no-argument constructor.
 */
package app.cache3;

import androidx.annotation.NonNull;

/**
 * 通过缓存方案优化反射频繁使用的问题
 *
 * @param <K> key的类型
 * @param <V> value的类型
 */
abstract public class BaseCache<K, V> {

    public V createInstance(K key, Class<? extends V> cls) {
        try {
            return cls.newInstance();
        } catch (IllegalAccessException iae) {
            throw new IllegalStateException("Cannot instantiate " + cls.getName(), iae);
        } catch (InstantiationException ie) {
            throw new IllegalStateException("Cannot instantiate " + cls.getName(), ie);
        }
    }

    public V getOrCreate(@NonNull K key, @NonNull Class<? extends V> cls) {
        V value = getCached(key);
        return (value == null) ? createInstance(key, cls) : value;
    }

    public abstract V getCached(@NonNull K key);

    public abstract void clear();

}
