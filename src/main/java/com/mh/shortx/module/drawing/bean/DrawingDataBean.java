/*
 * Holds one drawing's data as a Gson-mapped bean with one- or two-letter JSON keys: source type,
 * md5, vip/free flags, an icon count, a string parameter map and a DesignDocument. The
 * PosterSource constructor copies type, md5, free and vip in from a source. source() goes the
 * other way and builds a PosterSource, taking the numeric id either from the base bean id or from
 * a params entry, chosen by source_type. getNumberParam and getStringParam return the caller's
 * default when the map or key is missing.
 */
package com.mh.shortx.module.drawing.bean;

import cn.quavatro.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import design.model.DesignDocument;

import java.util.HashMap;

public class DrawingDataBean extends BaseBean {

    private static final long serialVersionUID = 6494703395880139396L;

    @SerializedName("v")
    private boolean vip;
    @SerializedName("f")
    private boolean free;
    @SerializedName("m")
    private String md5;
    @SerializedName("st")
    private String source_type;
    @SerializedName("ic")
    private int icon_count;

    /**
     * Starts at -1 until setIndex is called and has no short JSON key, unlike the other fields.
     */
    private int index = -1;

    @SerializedName("p")
    private HashMap<String, String> params;
    @SerializedName("d")
    private DesignDocument data;

    public DrawingDataBean() {
    }

    public DrawingDataBean(String source_type) {
        this.source_type = source_type;
    }

    /**
     * Only type, md5, free and vip are taken from the source. A null source leaves the bean as the
     * no-arg constructor would.
     */
    public DrawingDataBean(PosterSource source) {
        if (source != null) {
            this.source_type = source.getType();
            this.md5 = source.getMd5();
            this.free = source.isFree();
            this.vip = source.isVip();
        }
    }

    public DesignDocument getData() {
        return data;
    }

    public int getIcon_count() {
        return icon_count;
    }

    public int getIndex() {
        return index;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Any parse failure falls back to defValue, including a key mapped to null, since
     * Long.parseLong(null) throws. Example: "42" gives 42, while "42a" gives defValue.
     */
    public long getNumberParam(String key, long defValue) {
        if (this.params != null && this.params.containsKey(key)) {
            try {
                return Long.parseLong(this.params.get(key));
            } catch (Exception ignored) {
            }
        }
        return defValue;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getSource_type() {
        return source_type;
    }

    /**
     * A present key mapped to null returns null rather than defValue, because only containsKey is
     * checked.
     */
    public String getStringParam(String key, String defValue) {
        if (this.params != null && this.params.containsKey(key)) {
            return this.params.get(key);
        }
        return defValue;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    public void setData(DesignDocument data) {
        this.data = data;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIcon_count(int icon_count) {
        this.icon_count = icon_count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * 转换数据源
     *
     * @return 获取数据源.
     */
    public PosterSource source() {
        PosterSource source;
        // A null type counts as a template id here. The null is then passed on, and
        // PosterSource.getType later turns it into "tid".
        if (("tid".equals(this.source_type) || source_type == null) && this.getId() > 0) {
            // 普通模板，使用id
            source = new PosterSource(this.source_type, this.getId());
        } else if ("element".equals(this.source_type) && params != null && params.containsKey("element_id")) {
            // 元素，使用element_id
            source = new PosterSource(this.source_type, this.getNumberParam("element_id", 0));
        } else if ("contribute".equals(this.source_type) && params != null && params.containsKey("contribute_id")) {
            // 投稿，使用contribute_id
            source = new PosterSource(this.source_type, this.getNumberParam("contribute_id", 0));
        } else if (("works".equals(this.source_type) || "recycle".equals(this.source_type)) && params != null && params.containsKey("works_id")) {
            // 作品和回收站
            source = new PosterSource(this.source_type, this.getNumberParam("works_id", 0));
        } else {
            // 其他类型，返回空数据源
            source = PosterSource.source_by_empty();
        }
        // These run for every branch, so even the empty fallback source carries this bean's flags
        // and md5.
        source.setVip(vip);
        source.setFree(free);
        source.setMd5(md5);
        // 宽度/高度
        if (data != null) {
            // The ratio is integer arithmetic, width times 100 over height. For example, 1080 by
            // 1920 gives 108000 / 1920 = 56. A zero height would throw ArithmeticException.
            source.setRatio(data.getMeasureWidth() * 100 / data.getMeasureHeight());
        }
        return source;
    }
}
