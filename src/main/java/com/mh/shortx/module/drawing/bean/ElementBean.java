/*
 * Element list entry mapped by Gson: a cover string, an integer ratio and vip/free flags.
 * PosterBean extends it, and PosterSource.source_by_poster copies the ratio and flags from it.
 */
package com.mh.shortx.module.drawing.bean;

import cn.quavatro.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

public class ElementBean extends BaseBean {

    @SerializedName("c")
    private String cover;
    /**
     * An integer, like the PosterSource ratio it is copied into, rather than a fractional
     * width/height.
     */
    @SerializedName("r")
    private int ratio;
    @SerializedName("v")
    private boolean vip;
    @SerializedName("f")
    private boolean free;

    public String getCover() {
        return cover;
    }

    public int getRatio() {
        return ratio;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
