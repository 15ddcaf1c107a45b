/*
 * Extends the persistent jar so each successful save to the cache also copies the host's cookies
 * into the Android WebView CookieManager, letting web pages and the HTTP client share cookies for
 * the same host.
 */
package app.cookie;

import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import app.core.AppExecutors;

import log.Logger;

import cache.SerializableCache;

import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebViewCookieJar extends PersistentCookieJar {

    public WebViewCookieJar(SerializableCache cache, RegexFilter filter) {
        super(cache, filter);
    }

    @Override
    public boolean saveLocalCookies(HttpUrl url, Map<String, Cookie> cookies) {
        boolean result = super.saveLocalCookies(url, cookies);
        if (result) {
            // The WebView write runs on a background executor after the cache write; it receives
            // the live per-host map, so it sees the map's contents when it runs.
            AppExecutors.getInstance().runBackground(() -> {
                syncCookies(url, cookies);
            });
        }
        return result;
    }

    public final void syncCookies(HttpUrl url, Map cookies) {
        if (url == null || TextUtils.isEmpty(url.host()) || cookies == null) {
            return;
        }
        writeCookiesToWebView(url, cookies);
    }

    public void writeCookiesToWebView(@NonNull HttpUrl url, @NonNull Map<String, Cookie> cookies) {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            for (Cookie c : cookies.values()) {
                if(c == null){
                    continue;
                }
                // Each cookie is set under the full URL string, using its Set-Cookie form.
                manager.setCookie(url.toString(), c.toString());
            }
        } catch (Throwable e) {
            Logger.error("onSyncCookieToWebView", e);
        }

    }
}
