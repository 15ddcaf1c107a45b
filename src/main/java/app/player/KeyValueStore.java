/*
 * Declares a typed key-value store with paired put and get methods for String, boolean, int, long,
 * float, double and Object values, plus a generic get. Getters come with and without a default
 * value. Each Commit variant repeats a put with an extra isBlockSave flag, whose effect is left to
 * the implementation.
 */
package app.player;

public interface KeyValueStore {

    void putString(String key, String value);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defValue);

    void putDouble(String key, double value);

    double getDoubleWithDefault(String key, double defValue);

    void putFloat(String key, float value);

    float getFloat(String key, float defValue);

    void putInt(String key, int value);

    int getInt(String key);

    int getInt(String key, int defValue);

    void putLong(String key, long value);

    long getLong(String key);

    long getLong(String key, long defValue);

    String getString(String key);

    void putBoolean(String key, boolean value);

    double getDouble(String key);

    float getFloatValue(String key);

    void putObject(String key, Object object);

    <T> T get(String key);

    /**
     * The Commit puts take the same key and value as their plain counterparts, plus the
     * isBlockSave flag.
     */
    void putBooleanCommit(String key, boolean value, boolean isBlockSave);

    void putDoubleCommit(String key, double value, boolean isBlockSave);

    void putFloatCommit(String key, float value, boolean isBlockSave);

    void putIntCommit(String key, int value, boolean isBlockSave);

    void putLongCommit(String key, long value, boolean isBlockSave);

    void putStringCommit(String key, String value, boolean isBlockSave);

    void putObjectCommit(String key, Object object, boolean isBlockSave);
}
