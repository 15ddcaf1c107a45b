package functional;

/**
 * Looks up a value by its key.
 *
 * @param <K> the type of the key
 * @param <T> the type of the value
 */
public interface Lookup<K, T> {

    /**
     * @return Get the object corresponding to the Key
     */
    T get(K key);

}
