package cn.quavatro.core.bean.banner;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 轮播图的一页：icon 为图片地址，url 为点击后的跳转地址
 */
public class BannerItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;
    private String url;

    public String getIcon() {
        return icon;
    }

    public Uri getIconUri() {
        // Null for a null or empty icon instead of an empty Uri.
        return TextUtils.isEmpty(icon) ? null : Uri.parse(icon);
    }

    public String getUrl() {
        return url;
    }

    public boolean isGif() {
        // Matches ".gif" anywhere, including a query string, and uses the default locale to
        // lower-case.
        return icon != null && icon.toLowerCase().contains(".gif");
    }
}
