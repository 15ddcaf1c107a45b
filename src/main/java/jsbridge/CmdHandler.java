package jsbridge;

import android.webkit.WebView;

/**
 * Stand-in (written for the build): a page's handler of the calls its script makes through
 * window.native.run(name, url, param), and of the end of each page load. onCall returns the text
 * handed back to the script, or null when it does not know the call.
 */
public abstract class CmdHandler {

    public void onPageFinished(WebView view, String url) {
    }

    public abstract String onCall(WebView view, String name, String url, String param);

    /**
     * The reply for a handled call: {"code":code}.
     */
    public String result(int code) {
        return "{\"code\":" + code + "}";
    }
}
