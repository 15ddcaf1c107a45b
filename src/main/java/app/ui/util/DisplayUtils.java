package app.ui.util;

import android.content.Context;

public final class DisplayUtils {

    /**
     * Get the screen width in pixels
     *
     * @param context Be used to get the DisplayMetrics
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Convert dp to px
     * @param context Be used to get the DisplayMetrics
     * @param dp the value in dp
     * @return the number of pixels for input dp number
     */
    public static int dpToPx(Context context, double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
