/*
 * Pairs a target object with a SubscriberMethod as a hashable key, with an active flag that starts
 * true and is volatile so other threads see changes.
 */
package app.keys;

public final class TargetKey {
    public final Object target;
    public final SubscriberMethod key;
    public volatile boolean active;

    public TargetKey(Object target, SubscriberMethod key) {
        this.target = target;
        this.key = key;
        this.active = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TargetKey) {
            TargetKey other = (TargetKey) obj;
            // Targets compare by identity, keys by equals.
            return target == other.target && key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return target.hashCode() + key.signature.hashCode();
    }
}
