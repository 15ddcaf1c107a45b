/*
 * Video feed item holding pixel width, height and a params string. It is built either empty for
 * Gson or from a feed-package FeedsVideoBean, by copying the base fields and then w, h and params.
 */
package com.mh.shortx.module.bean.feeds;

public class FeedsVideoBean extends BaseFeedsBean {

    private static final long serialVersionUID = 7567153610799171932L;

    private int w;
    private int h;
    private String params;

    public FeedsVideoBean() {
    }

    public FeedsVideoBean(com.mh.shortx.module.bean.feed.FeedsVideoBean bean) {
        super(bean);
        this.w = bean.getW();
        this.h = bean.getH();
        this.params = bean.getParams();
    }

    @Override
    public String getActionUrl() {
        return null;
    }

    public int getH() {
        return this.h;
    }

    public String getParams() {
        return this.params;
    }

    /**
     * Returns w/h only when both are at least 1, so 720 by 1280 gives 0.5625; a zero or negative
     * size gives the fixed fallback 1.7777778f instead of dividing by zero.
     */
    public float getVideoRatio() {
        if (this.w >= 1 && this.h >= 1) {
            return (this.w * 1.0f) / this.h;
        }
        return 1.7777778f;
    }

    public int getW() {
        return this.w;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setW(int w) {
        this.w = w;
    }
}
