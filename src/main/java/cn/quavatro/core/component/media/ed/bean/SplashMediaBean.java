/*
 * Read-only carrier for one splash ad. Callers can test isValid to skip an entry without an image
 * before reading the click fields.
 */
package cn.quavatro.core.component.media.ed.bean;

import com.mh.shortx.module.bean.common.Icon;

import java.io.Serializable;

/**
 * 自有开屏广告：image 为开屏图；app 为 true 时点击下载或拉起应用（params 为拉起参数），否则打开 url
 */
public class SplashMediaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private boolean app;
    private String params;
    private String url;
    private Icon image;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isApp() {
        return app;
    }

    public String getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public Icon getImage() {
        return image;
    }

    /**
     * 有开屏图即有效
     */
    public boolean isValid() {
        // Validity rests on the image alone and defers to Icon.isValid. A missing title or url
        // does not make the entry invalid.
        return image != null && image.isValid();
    }
}
