/*
 * Returns a warm or a white background color depending on the app's theme flag; the alt variant
 * uses the same colors with 0xAA alpha.
 */
package app.feeds;

import com.mh.shortx.App;

public class ThemeColors {
	
	public static int getThemeColor() {
        return App.getInstance().isThemeEnabled() ? 0xFFF8EEDC : 0xFFFFFFFF;
	}
	
	public static int getThemeAltColor() {
        return App.getInstance().isThemeEnabled() ? 0xAAF8EEDC : 0xAAFFFFFF;
	}
}
