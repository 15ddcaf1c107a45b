/*
 * Forwards log calls to android.util.Log under a fixed tag, maps java.util.logging levels to
 * Android priorities and drops Level.OFF. The static initializer checks once whether
 * android.util.Log can be loaded and exposes the result through isAndroidLogAvailable. The log
 * methods call android.util.Log without consulting that flag.
 */
package log.bridge;

import app.keys.LogHandler;

import java.util.logging.Level;

public class AndroidLogHandler implements LogHandler {

    public static final boolean hasAndroidLog;

    public final String tag;

    public static boolean isAndroidLogAvailable() {
        return hasAndroidLog;
    }

    public AndroidLogHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(Level level, String message, Throwable cause) {
        // OFF has the highest intValue and would otherwise be printed at priority 6.
        if (level != Level.OFF) {
            android.util.Log.println(toAndroidPriority(level), tag,
                    message + "\n" + android.util.Log.getStackTraceString(cause));
        }
    }

    @Override
    public void log(Level level, String message) {
        if (level != Level.OFF) {
            android.util.Log.println(toAndroidPriority(level), tag, message);
        }

    }

    // Maps java.util.logging levels onto android.util.Log priorities (VERBOSE..ERROR)
    public final int toAndroidPriority(Level level) {
        // FINER and below map to 2 (VERBOSE); FINE at 500 and CONFIG at 700 map to 3 (DEBUG); INFO
        // at 800 maps to 4; WARNING at 900 maps to 5; SEVERE at 1000 and above maps to 6 (ERROR).
        int intValue = level.intValue();
        if (intValue < 800) {
            if (intValue < 500) {
                return 2;
            }
            return 3;
        }
        if (intValue < 900) {
            return 4;
        }
        if (intValue < 1000) {
            return 5;
        }
        return 6;
    }

    static {
        // Class.forName throws ClassNotFoundException when not on Android. The local flag lets the
        // final field be assigned exactly once.
        boolean hasLog = false;
        try {
            Class.forName("android.util.Log");
            hasLog = true;
        } catch (ClassNotFoundException e) {
            // not running on Android
        }
        hasAndroidLog = hasLog;
    }
}
