/*
 * Styles a window's system bars: it colours the status and navigation bars, lays content under a
 * transparent status bar and turns the light-bar (dark icon) flags on or off. setBarColor and
 * setNavigationBarColor judge their colour with isLightColor, so light colours get dark icons.
 * Every method that takes a window returns without effect when it is null. Icon changes go through
 * setUiFlag, which leaves the decor view's other system UI flags as they were.
 */
package app.platform;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in (written for the build): status and navigation bar styling used by the activities and dialogs
 * (requested through ObjectStore, so it has a no-arg ctor).
 */
public class StatusBarUtils {

    /**
     * Lays the content under a transparent status bar.
     */
    public void setTransparentStatusBar(Window window) {
        if (window == null) {
            return;
        }
        // The translucent flag must be off, or the system draws its own scrim and the transparent
        // colour set below does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The flags are ORed into the current ones so that earlier flags, such as dark status
        // icons, survive.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void setTranslucent(Window window) {
        setTransparentStatusBar(window);
    }

    public void setStatusBarColor(Window window, int color) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Colours the status bar and picks dark icons on a light colour.
     */
    public void setBarColor(Window window, int color) {
        setStatusBarColor(window, color);
        setStatusBarDarkIcon(window, isLightColor(color));
    }

    public void setNavigationBarColor(Window window, int color) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        setNavigationBarDarkIcon(window, isLightColor(color));
    }

    public void setStatusBarDarkIcon(Window window, boolean dark) {
        setUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
    }

    public void setLightMode(Window window, boolean dark) {
        setStatusBarDarkIcon(window, dark);
    }

    public void setNavigationBarDarkIcon(Window window, boolean dark) {
        // The light navigation bar flag exists only from API 26, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, dark);
        }
    }

    private void setUiFlag(Window window, int flag, boolean on) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the one bit changes; for example, clearing LIGHT_STATUS_BAR keeps LAYOUT_FULLSCREEN
        // set.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    /**
     * @return true when the colour is light enough to need dark icons over it
     */
    public boolean isLightColor(int color) {
        // Weighted luma scaled to 0..1. White gives 1.0 and pure red gives 0.299, so red gets
        // light icons. Gray 128 gives 128/255 ≈ 0.502, just light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance >= 0.5;
    }

    public int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // The platform dimen is looked up by name; when it is not found the id is 0 and the height
        // is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
