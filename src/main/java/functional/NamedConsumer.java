package functional;

/**
 * Represents an operation that accepts a single input argument, optionally
 * together with a key, and returns no result.
 *
 * @param <T> the type of the input to the operation
 */
public interface NamedConsumer<T> {
    /**
     * Performs this operation on the given argument; the key is ignored by default.
     *
     * @param key the key of the argument
     * @param t   the input argument
     */
    default void acceptWithKey(String key, T t) {
        // Ignores the key by default, so implementing accept alone is enough; override to use the
        // key.
        accept(t);
    }

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);
}
