/*
 * Sets the preferred color space on decode options; the inPreferredColorSpace field exists only
 * from API 26.
 */
package app.imagepipeline;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class BitmapOptionsUtil {
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace preferredColorSpace) {
        options.inPreferredColorSpace = preferredColorSpace;
    }
}
