/*
 * Splash screen data: main image, bottom image, badge text and click target.
 */
package cn.quavatro.core.bean.core;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 开屏数据：header 为主图，footer 为底部图，mark 为角标文字，url 为点击后的跳转地址
 */
public class SplashBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String header;
    private String footer;
    private String mark;
    private String url;

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public String getMark() {
        return mark;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 有主图即有效
     */
    public boolean isValid() {
        // Only header is checked; footer, mark and url may be null or empty on a valid bean.
        return !TextUtils.isEmpty(header);
    }
}
