package compat;

import android.window.OnBackInvokedCallback;

public final class BackInvokeCallbacks {

    /**
     * Casts an object to an {@link OnBackInvokedCallback}.
     */
    public static OnBackInvokedCallback toBackInvokedCallback(Object object) {
        // A non-callback object throws ClassCastException; null is returned as null.
        return (OnBackInvokedCallback) object;
    }
}
