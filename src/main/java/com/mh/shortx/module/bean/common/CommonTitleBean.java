/*
 * Describes a title row with an optional more text, an address and an int spacing.
 */
package com.mh.shortx.module.bean.common;

import android.text.TextUtils;

import cn.quavatro.bean.BaseBean;

/**
 * 标题
 */
public class CommonTitleBean extends BaseBean {

    private String title;
    private String more;
    private String url;
    private int space;

    //--------------------------------------get set ---------------------------------------------

    public String getMore() {
        return more;
    }

    public int getSpace() {
        return space;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats null and an empty string alike, so either one makes the row
        // invalid. The more, url and space fields are not checked.
        if (TextUtils.isEmpty(title)){
            return false;
        }
        return true;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
