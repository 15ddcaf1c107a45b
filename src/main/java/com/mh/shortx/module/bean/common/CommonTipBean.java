/*
 * Pairs an int resource id with a text for a generic tip. Both are set by the only constructor and
 * can be changed later through the setters.
 */
package com.mh.shortx.module.bean.common;

import cn.quavatro.bean.BaseBean;

/**
 * 通用提示
 */
public class CommonTipBean extends BaseBean {

    private int res;
    private String text;

    public CommonTipBean(int resId, String text) {
        this.res = resId;
        this.text = text;
    }

    public int getRes() {
        return res;
    }

    public String getText() {
        return text;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setText(String text) {
        this.text = text;
    }
}
