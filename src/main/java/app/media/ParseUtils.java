package app.media;

import android.graphics.Color;

public class ParseUtils {
    /**
     * Null, empty or unparsable input returns def, for example "#12" or "red2".
     */
    public static int parseColorOr(String data, int def) {
        final String values = data;
        if (values != null && !values.isEmpty()) {
            try {
                def = Color.parseColor(values);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static double parseDoubleOr(String data, double def) {
        final String values = data;
        if (values != null && !values.isEmpty()) {
            try {
                def = Double.parseDouble(values);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static float parseFloatOr(String data, float def) {
        final String values = data;
        if (values != null && !values.isEmpty()) {
            try {
                def = Float.parseFloat(values);
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * Overflowing or decimal text such as "3000000000" or "1.5" returns def.
     */
    public static int parseIntOr(String data, int def) {
        final String values = data;
        if (values != null && !values.isEmpty()) {
            try {
                def = Integer.parseInt(values);
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static long parseLongOr(String data, long def) {
        final String values = data;
        if (values != null && !values.isEmpty()) {
            try {
                def = Long.parseLong(values);
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * Only null is replaced; an empty string is returned as is.
     */
    public static String orDefault(String value, String def) {
        return value == null ? def : value;
    }

    public static boolean parseBooleanOr(String data, boolean def) {
        final String values = data;
        if (values != null && !values.isEmpty()) {
            try {
                // Boolean.parseBoolean never throws; any non-empty text other than "true", in any
                // case, gives false rather than def.
                def = Boolean.parseBoolean(values);
            } catch (Exception e) {
            }
        }
        return def;
    }
}
