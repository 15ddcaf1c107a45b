package log;

import android.util.Log;

/**
 * Stand-in: the static log facade that the app calls as log.Logger (and, through their imports, under the
 * names logging.Logger, util.Logger, util.log.Logger, d2.Logger, app.util.Logger, app.log.Logger and the
 * LogUtil names). Written from its callers: each call takes any mix of strings, numbers, objects and
 * Throwables, which are joined into one line. Debug-level output only goes out after setDebug(true);
 * warn and error always go out.
 */
public class Logger {

    public static final String TAG = "Logger";

    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(Object... args) {
        write(Log.DEBUG, TAG, args);
    }

    public static void logTag(String tag, Object... args) {
        write(Log.DEBUG, tag, args);
    }

    public static void print(Object arg) {
        write(Log.DEBUG, TAG, arg);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, TAG, args);
    }

    public static void logDebug(Object... args) {
        write(Log.DEBUG, TAG, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, TAG, args);
    }

    public static void logInfo(Object... args) {
        write(Log.INFO, TAG, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, TAG, args);
    }

    public static void error(Throwable e) {
        write(Log.ERROR, TAG, e);
    }

    public static void error(Object... args) {
        write(Log.ERROR, TAG, args);
    }

    public static void logError(Object... args) {
        write(Log.ERROR, TAG, args);
    }

    private static void write(int priority, String tag, Object... args) {
        if (priority < Log.WARN && !debug) {
            return;
        }
        Log.println(priority, tag == null ? TAG : tag, format(args));
    }

    /**
     * Joins the arguments with ", "; a Throwable adds its stack trace, a null array prints "null".
     */
    static String format(Object... args) {
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            if (arg instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) arg));
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
