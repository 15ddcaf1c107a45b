package app.webtools;

import android.webkit.WebView;

/**
 * Stand-in (written for the build): runs a script in a WebView's current page.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    public static void runJs(WebView view, String js) {
        if (view == null || js == null) {
            return;
        }
        view.evaluateJavascript(js, null);
    }
}
