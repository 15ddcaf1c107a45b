/*
 * A titled, typed group of PosterBean entries with an update time, mapped from JSON with short
 * keys. It overrides isValid so that a group with no entries is rejected along with anything the
 * base check rejects.
 */
package com.mh.shortx.module.drawing.bean;

import cn.quavatro.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 模板分组
 */
public class PosterBucketBean extends BaseBean {

    @SerializedName("u")
    private long update_at;
    @SerializedName("t")
    private String title;
    @SerializedName("tp")
    private String type;
    @SerializedName("d")
    private ArrayList<PosterBean> datas;

    public ArrayList<PosterBean> getDatas() {
        return datas;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public long getUpdate_at() {
        return update_at;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && this.datas != null && this.datas.size() > 0;
    }

    public void setDatas(ArrayList<PosterBean> datas) {
        this.datas = datas;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }
}
