/*
 * Wraps a Bundle for chained puts, and can instead park objects in the process-wide MemoryCache.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Bundle 的构建器
 */
public class BundleBuilder {
    public final Bundle bundle;

    public BundleBuilder() {
        bundle = new Bundle();
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The value does not go into the bundle; it is stored in MemoryCache under the type's bucket
     * and key, so it is only readable in this process through that same type and key.
     */
    public BundleBuilder putCacheValue(Class<?> type, String key, Object data) {
        MemoryCache.getInstance().putValue(type, key, data);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

}
