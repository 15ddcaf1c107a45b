package jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Stand-in (written for the build): the object a WebView exposes to its pages as "native". A
 * page's window.native.run(name, url, param) reaches the handler set on it; without a handler, or
 * when the handler does not know the call, the page gets null.
 */
public class CmdBridge {

    public final WeakReference<WebView> viewRef;

    public CmdHandler handler;

    public CmdBridge(WebView view) {
        this.viewRef = new WeakReference<>(view);
    }

    public CmdHandler getCmdHandler() {
        return handler;
    }

    public void setCmdHandler(CmdHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public String run(String name, String url, String param) {
        CmdHandler current = handler;
        WebView view = viewRef.get();
        if (current == null || view == null || name == null) {
            return null;
        }
        return current.onCall(view, name, url, param);
    }
}
