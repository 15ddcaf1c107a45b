/*
 * Image data with its source address, click target and pixel size. It adds helpers for the Uri,
 * the aspect ratio and GIF detection.
 */
package cn.quavatro.core.bean.common;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.bean.BaseBean;

/**
 * 图片数据：icon 为图片地址，url 为点击后的跳转地址，w/h 为图片原始尺寸。
 */
public class ImageBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String icon;
    private String url;
    private int w;
    private int h;

    public ImageBean() {
    }

    /**
     * Leaves url null; only the default constructor and deserialization can fill it otherwise.
     */
    public ImageBean(String icon, int w, int h) {
        this.icon = icon;
        this.w = w;
        this.h = h;
    }

    public String getIcon() {
        return icon;
    }

    public Uri getIconUri() {
        return TextUtils.isEmpty(icon) ? null : Uri.parse(icon);
    }

    public String getUrl() {
        return url;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    /**
     * 宽高比，尺寸未知时为 -1
     */
    public float getAspectRatio() {
        // Example: w 800 and h 400 give 2.0. A zero or negative side gives -1, so callers must
        // test for it before sizing a view.
        return w > 0 && h > 0 ? (float) w / (float) h : -1.0F;
    }

    public boolean isGif() {
        return icon != null && icon.toLowerCase().contains(".gif");
    }

    /**
     * 有图片地址即有效
     */
    @Override
    public boolean isValid() {
        // Valid even when w or h is unknown.
        return !TextUtils.isEmpty(icon);
    }
}
