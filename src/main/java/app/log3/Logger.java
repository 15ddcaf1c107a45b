/*
 * Wraps debug, warning and error calls to android.util.Log behind one static switch, enabled,
 * which defaults to false, so nothing is logged until it is set to true.
 */
package app.log3;

import android.util.Log;

/**
 * 简单Log
 */
public class Logger {

    public static boolean enabled;

    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Log.e(tag, msg);
    }
}
