/*
 * Holds one feed item's fields (text, an extra string, an int type, title, icon, a long time, user
 * name, avatar and two int sizes) as a bean with plain getters and setters. It has no logic:
 * nothing is derived, checked or defaulted, so an unset field reads as null, 0 or 0L.
 */
package com.mh.shortx.model.bean.common;

import cn.quavatro.bean.BaseBean;

/**
 * Stand-in written from its callers: the oldest serialized feed item, kept only so favourites
 * stored by earlier builds can be read and copied into model.bean.app.FeedsDataBean.
 */
public class FeedsDataBean extends BaseBean {
    /**
     * Fixed at 1; changing it makes Java serialization reject objects already written with this
     * value.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String extend;
    /**
     * No type codes are defined or checked here; any int is kept as given.
     */
    private int type;
    private String title;
    private String icon;
    private long time;
    private String uname;
    private String avatar;
    private int w;
    private int h;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getExtend() {
        return extend;
    }

    public int getH() {
        return h;
    }

    public String getIcon() {
        return icon;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUname() {
        return uname;
    }

    public int getW() {
        return w;
    }

    /**
     * The setters store values exactly as passed, with no null, empty or range checks.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setW(int w) {
        this.w = w;
    }
}
