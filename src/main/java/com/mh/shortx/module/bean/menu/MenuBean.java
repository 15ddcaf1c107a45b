package com.mh.shortx.module.bean.menu;

import java.io.Serializable;

/**
 * Stand-in written from its callers: a menu entry with a title, an icon (url or iconfont glyph)
 * and the url (routing key) its click opens.
 */
public class MenuBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String icon;
    private String desc;
    private String url;

    public MenuBean(String title, String icon, String desc, String url) {
        this.title = title;
        this.icon = icon;
        this.desc = desc;
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
