/*
 * Abstract feed item model that mirrors the feed-package BaseFeedsBean field for field but extends
 * ActionBean instead of BaseActionBean. It is filled either by Gson through the no-argument
 * constructor, using the same short keys for the five counters, or from a feed-package bean by the
 * copy constructor. Each subclass copy constructor reaches that copy through super(bean).
 * getShareUrl and toString behave as in the feed-package class.
 */
package com.mh.shortx.module.bean.feeds;

import com.google.gson.annotations.SerializedName;
import com.mh.shortx.module.bean.common.ActionBean;

public abstract class BaseFeedsBean extends ActionBean {

    private static final long serialVersionUID = -5854258753689752022L;

    private String name;
    private String avatar;

    private long time;
    private int cert;

    private int type;

    private String title;
    private String icon;
    private String topic;
    private long tid;
    private String subname;
    private long uid;
    private boolean subscribe;
    private boolean like;
    private boolean favor;
    private boolean processed;

    /**
     * The keys cc, fc, lc, sc and ll match those of the feed-package class, so one JSON payload
     * deserializes into either model with the same counter values.
     */
    @SerializedName(value = "cc")
    private long comment_count;
    @SerializedName(value = "fc")
    private long favor_count;
    @SerializedName(value = "lc")
    private long like_count;
    @SerializedName(value = "sc")
    private long share_count;
    @SerializedName(value = "ll")
    private long look_count;

    /**
     * Used by the subclasses' no-argument constructors; every field starts at null, 0 or false.
     */
    public BaseFeedsBean() {
    }

    /**
     * Copies the id through setId, then the twenty other fields from the source getters, so a
     * converted item keeps its identity, author, flags and counters. The bean must be non-null, or
     * the first getter call throws NullPointerException. A field added to either class must also
     * be added here, or conversion drops it without any error.
     */
    public BaseFeedsBean(com.mh.shortx.module.bean.feed.BaseFeedsBean bean) {
        super();
        this.setId(bean.getId());
        this.name = bean.getName();
        this.subname = bean.getSubname();
        this.avatar = bean.getAvatar();
        this.uid = bean.getUid();
        this.time = bean.getTime();
        this.cert = bean.getCert();
        this.type = bean.getType();
        this.title = bean.getTitle();
        this.icon = bean.getIcon();
        this.topic = bean.getTopic();
        this.tid = bean.getTid();
        this.subscribe = bean.isSubscribe();
        this.like = bean.isLike();
        this.favor = bean.isFavor();
        this.processed = bean.isProcessed();
        this.comment_count = bean.getComment_count();
        this.favor_count = bean.getFavor_count();
        this.like_count = bean.getLike_count();
        this.share_count = bean.getShare_count();
        this.look_count = bean.getLook_count();
    }

    public String getAvatar() {
        return this.avatar;
    }

    public int getCert() {
        return this.cert;
    }

    public long getComment_count() {
        return this.comment_count;
    }

    public long getFavor_count() {
        return this.favor_count;
    }

    public String getIcon() {
        return this.icon;
    }

    public long getLike_count() {
        return this.like_count;
    }

    public long getLook_count() {
        return this.look_count;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Built the same way as the feed-package getShareUrl: host.server or the built-in default
     * host, then the share path and this.getId(), which the copy constructor sets from the source
     * id.
     */
    public String getShareUrl() {
        return System.getProperty("host.server", "https://share.example") + "/app/view/share.html?id=" + this.getId();
    }

    public long getShare_count() {
        return this.share_count;
    }

    public String getSubname() {
        return this.subname;
    }

    public long getTid() {
        return this.tid;
    }

    public long getTime() {
        return this.time;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTopic() {
        return this.topic;
    }

    public int getType() {
        return this.type;
    }

    public long getUid() {
        return this.uid;
    }

    public boolean isFavor() {
        return this.favor;
    }

    public boolean isLike() {
        return this.like;
    }

    public boolean isProcessed() {
        return this.processed;
    }

    public boolean isSubscribe() {
        return this.subscribe;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCert(int cert) {
        this.cert = cert;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    public void setFavor_count(long favor_count) {
        this.favor_count = favor_count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public void setLook_count(long look_count) {
        this.look_count = look_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setShare_count(long share_count) {
        this.share_count = share_count;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * The label still reads BaseFeedsBean, the same as in the feed-package class, so log lines do
     * not show which of the two models printed them; the same fields are omitted.
     */
    @Override
    public String toString() {
        return "BaseFeedsBean{" +
                "name='" + this.name + '\'' +
                ", avatar='" + this.avatar + '\'' +
                ", time=" + this.time +
                ", cert=" + this.cert +
                ", title='" + this.title + '\'' +
                ", like=" + this.like +
                ", favor=" + this.favor +
                ", comment_count=" + this.comment_count +
                ", favor_count=" + this.favor_count +
                ", like_count=" + this.like_count +
                ", share_count=" + this.share_count +
                '}';
    }
}
