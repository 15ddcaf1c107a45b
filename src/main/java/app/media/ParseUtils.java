/*
 * Parses strings into colors, numbers and booleans, returning the caller's default for null, empty
 * or unparseable input instead of throwing.
 */
package app.media;

import android.graphics.Color;

public class ParseUtils {
    public static int parseColorOr(String data, int def) {
        if (data != null && !data.isEmpty()) {
            try {
                // Color.parseColor throws on an unrecognized format; the exception is swallowed,
                // so def comes back unchanged.
                def = Color.parseColor(data);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static double parseDoubleOr(String data, double def) {
        if (data != null && !data.isEmpty()) {
            try {
                // Double.parseDouble ignores surrounding whitespace, so " 1.5" parses here.
                def = Double.parseDouble(data);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static float parseFloatOr(String data, float def) {
        if (data != null && !data.isEmpty()) {
            try {
                def = Float.parseFloat(data);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static int parseIntOr(String data, int def) {
        if (data != null && !data.isEmpty()) {
            try {
                // Integer.parseInt does not trim, so " 12" returns def, as do values outside the
                // int range.
                def = Integer.parseInt(data);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static long parseLongOr(String data, long def) {
        if (data != null && !data.isEmpty()) {
            try {
                def = Long.parseLong(data);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static String orDefault(String value, String def) {
        // Only null is replaced; an empty string is returned as is.
        return value == null ? def : value;
    }

    public static boolean parseBooleanOr(String data, boolean def) {
        if (data != null && !data.isEmpty()) {
            try {
                // Boolean.parseBoolean never throws. Any text other than a case-insensitive "true"
                // yields false rather than def, so def only applies to null or empty input.
                def = Boolean.parseBoolean(data);
            } catch (Exception e) {
            }
        }
        return def;
    }
}
