package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in (written for the build): recognises Taobao/Tmall item links and opens them in the Taobao app, or on
 * the web when the app is not there.
 */
public final class TaobaoLinks {

    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    private TaobaoLinks() {
    }

    public static boolean isTaobao(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("taobao://") || lower.startsWith("tmall://")) {
            return true;
        }
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.endsWith("taobao.com") || host.endsWith("tmall.com") || host.equals("tb.cn") || host.endsWith(".tb.cn");
    }

    /**
     * @param webFallback open the link on the web when the Taobao app can not take it
     * @return whether something was opened
     */
    public static boolean openTaobao(Context context, boolean webFallback, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String appUrl = url.replaceFirst("(?i)^https?://", "taobao://");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        intent.setPackage(TAOBAO_PACKAGE);
        if (ActivityLauncher.startActivity(context, intent)) {
            return true;
        }
        return webFallback && url.toLowerCase(Locale.ROOT).startsWith("http") && ActivityLauncher.openWeb(context, url);
    }
}
