// Stand-in for the Heytap (OPPO) push SDK, which is not served: it reports push as supported and registers a local id (on the main thread), so the app's push and topic reporting run; no message ever arrives.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return true;
    }

    /** Answers onRegister with code 0 and a registration id made from the package name. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback == null) {
            return;
        }
        String packageName = context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, "standin-" + packageName, packageName, null));
    }

    public static void requestNotificationPermission() {
    }

    /** No push service exists, so the callback is never called. */
    public static void setPushCallback(ICallBackResultService callback) {
    }
}
