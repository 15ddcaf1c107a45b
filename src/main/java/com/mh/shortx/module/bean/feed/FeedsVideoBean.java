/*
 * Video feed item that adds pixel width, height and a params string to the base feed fields, with
 * no action URL and always valid.
 */
package com.mh.shortx.module.bean.feed;

public class FeedsVideoBean extends BaseFeedsBean {
    private static final long serialVersionUID = 3521501773024028174L;
    private int h;
    private String params;
    private int w;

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
     * Divides width by height only when both are at least 1, so w=720 and h=1280 give 0.5625; a
     * zero or negative size instead returns the fixed fallback 1.7777778f and never divides by
     * zero.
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
