package cn.quavatro.core.component.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.command.UrlCommandDispatcher;

/**
 * Stand-in (written for the build): the app's base client of its web views. A link that a page
 * opens goes first to the app's own commands and local pages (UrlCommandDispatcher, "/url/cmd"
 * commands and app links); what they do not take is loaded by the WebView itself.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false: a plain web link is not sent to another screen but stays in this view.
        return UrlCommandDispatcher.getInstance().dispatch(view.getContext(), view, url, false);
    }
}
