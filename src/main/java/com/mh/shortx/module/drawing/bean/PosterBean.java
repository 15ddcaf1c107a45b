/*
 * Template entry extending the element fields with md5, a data string, a type and an update time.
 * Its equality is based on type plus id. getType fills an empty type with "tid", and both equals
 * and PosterSource.source_by_poster depend on that.
 */
package com.mh.shortx.module.drawing.bean;

import com.google.gson.annotations.SerializedName;

public class PosterBean extends ElementBean {

    @SerializedName("m")
    private String md5;
    @SerializedName("d")
    private String data;
    @SerializedName("t")
    private String type;
    @SerializedName("u")
    private long update_at;

    /**
     * Has no short JSON key and is set only through setParam.
     */
    private long param;

    public PosterBean(String type) {
        this.type = type;
    }

    public PosterBean() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // A bean with an id below 1 equals only itself, never another instance.
        if (obj == null || getClass() != obj.getClass() || getId() < 1) return false;
        PosterBean bean = (PosterBean) obj;
        // "did" and "udid" count as the same type. Because getType defaults null or empty to
        // "tid", an untyped bean equals a "tid" bean with the same id.
        return (("did".equals(this.getType()) ? "udid" : this.getType()).equals("did".equals(bean.getType()) ? "udid" : bean.getType())) && this.getId() == bean.getId();
    }

    public String getData() {
        return data;
    }

    public String getMd5() {
        return md5;
    }

    public long getParam() {
        return param;
    }

    /**
     * Writes "tid" back into the field, so the first read of an empty type changes the bean.
     */
    public String getType() {
        if (this.type == null || this.type.isEmpty()) {
            this.type = "tid";
        }
        return type;
    }

    public long getUpdate_at() {
        return update_at;
    }

    /**
     * Built from the id alone, so beans of different types with the same id share a key even
     * though equals tells them apart.
     */
    public String key() {
        return "id:" + this.getId();
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setParam(long param) {
        this.param = param;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    @Override
    public String toString() {
        return "PosterBean{" +
                ", update_at=" + update_at +
                '}';
    }
}
