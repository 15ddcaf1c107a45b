package com.mh.shortx.module.bean.widget;

import java.io.Serializable;

/**
 * Stand-in written from its callers: the content a home-screen widget shows (served by
 * app/widget/{key}, cached per widget id).
 */
public class WidgetDataBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String icon;
    private String text;

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
