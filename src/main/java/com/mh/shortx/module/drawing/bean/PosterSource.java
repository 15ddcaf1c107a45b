/*
 * Describes where a template comes from: a type string, an id from the base bean, an optional
 * string param, md5, vip/free flags and an integer ratio. The static factories build the fixed
 * kinds. Those with no numeric id use -1 and put their payload in param instead. key() joins type
 * and id into one identifier, with getType defaulting an empty type to "tid" first.
 */
package com.mh.shortx.module.drawing.bean;

import cn.quavatro.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

/**
 * 模板数据源
 */
public class PosterSource extends BaseBean {

    /**
     * Fixed so serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -7950489524161918485L;

    @SerializedName("v")
    private boolean vip;
    @SerializedName("f")
    private boolean free;
    @SerializedName("m")
    private String md5;
    /**
     * 参数定义
     */
    @SerializedName("p")
    private String param;
    /**
     * 类型定义
     */
    @SerializedName("t")
    private String type;

    @SerializedName("r")
    private int ratio;
    /**
     * 列表索引
     */
    private int index = -1;

    public PosterSource() {
    }

    /**
     * The id is stored through the base setId, so key() and source_by_poster read it back through
     * getId.
     */
    public PosterSource(String type, long tid) {
        this.type = type;
        this.setId(tid);
    }

    public PosterSource(String type, long tid, String md5) {
        this.type = type;
        this.setId(tid);
        this.md5 = md5;
    }

    /**
     * 获取元素数据
     *
     * @param uri 目标地址
     * @return {@link PosterSource}
     */
    public static PosterSource element_data_by_uri(String uri) {
        // setParam returns this, so each factory builds and fills the source in one expression.
        return new PosterSource("element_data_uri", -1).setParam(uri);
    }

    /**
     * 投稿作品
     *
     * @param tid 作品id
     * @return {@link PosterSource}
     */
    public static PosterSource source_by_contribute(long tid) {
        return new PosterSource("contribute", tid);
    }

    /**
     * 空数据
     *
     * @return {@link PosterSource}
     */
    public static PosterSource source_by_empty() {
        return new PosterSource("empty", -1);
    }

    /**
     * 错误
     *
     * @return {@link PosterSource}
     */
    public static PosterSource source_by_exception() {
        return new PosterSource("exception", -1);
    }

    /**
     * 数据源
     *
     * @param bean 模板设计
     * @return {@link PosterSource}
     */
    public static PosterSource source_by_poster(PosterBean bean) {
        // A null bean maps to the "empty" source rather than throwing.
        if (bean == null) {
            return PosterSource.source_by_empty();
        }
        PosterSource source = new PosterSource("tid", bean.getId());
        source.setVip(bean.isVip());
        source.setFree(bean.isFree());
        source.setMd5(bean.getMd5());
        // The poster's integer ratio is copied as is; it is not recomputed from any size.
        source.setRatio(bean.getRatio());
        return source;
    }

    /**
     * 使用尺寸信息
     *
     * @param width  宽度
     * @param height 高度
     * @return {@link PosterSource}
     */
    public static PosterSource source_by_size(int width, int height) {
        // Width and height are packed into param as "width,height", e.g. 1080 and 1920 give
        // "1080,1920".
        return new PosterSource("size", -1).setParam(width + "," + height);
    }

    /**
     * 使用标识
     *
     * @param uri 数据标识
     * @return {@link PosterSource}
     */
    public static PosterSource source_by_uri(String uri) {
        return new PosterSource("uri", -1).setParam(uri);
    }

    public int getIndex() {
        return index;
    }

    public String getMd5() {
        return md5;
    }

    public String getParam() {
        return param;
    }

    public int getRatio() {
        return ratio;
    }

    public String getType() {
        // Writes "tid" back into the field, so a source built with a null type reports "tid" from
        // then on.
        if (this.type == null || this.type.isEmpty()) {
            this.type = "tid";
        }
        return type;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * 唯一值定义
     *
     * @return 唯一值
     */
    public String key() {
        // For example, type "tid" with id 42 gives "tid_42". Every id-less factory source of the
        // same type shares a key such as "uri_-1".
        return this.getType() + "_" + this.getId();
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Returns this so the factories can chain it right after the constructor.
     */
    public PosterSource setParam(String param) {
        this.param = param;
        return this;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
