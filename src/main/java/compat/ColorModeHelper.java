/*
 * Writes the given color mode straight into the Configuration's colorMode field.
 */
package compat;

import android.content.res.Configuration;

public final class ColorModeHelper {

    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
}
