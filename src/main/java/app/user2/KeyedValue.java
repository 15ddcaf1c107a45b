/*
 * Generic holder pairing a key with its associated value and an int status. All three fields are
 * public and mutable, with plain getters and setters. The class declares no abstract methods, yet
 * is abstract, so it is only instantiated through subclasses such as UserTokenValue.
 */
package app.user2;

/**
 * 用于将T作为A的关联数据的model
 */
public abstract class KeyedValue<A, T> {
    public int status;
    public A key;
    public T value;

    public KeyedValue(int status, A key, T value) {
        this.status = status;
        this.key = key;
        this.value = value;
    }

    public A getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public int getStatus() {
        return status;
    }

    public void setKey(A key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
