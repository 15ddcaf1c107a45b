/*
 * Abstract feed item model storing author, title, topic, timing, user flags and engagement
 * counters for subclasses such as the essay and video items. The fields are plain state behind
 * getters and setters, filled by Gson, with the five counters mapped from the short JSON keys cc,
 * fc, lc, sc and ll. getShareUrl combines the host.server system property with the id kept by the
 * BaseActionBean parent, and toString prints a subset of the fields for logging.
 */
package com.mh.shortx.module.bean.feed;

import com.google.gson.annotations.SerializedName;
import com.mh.shortx.module.bean.common.BaseActionBean;

public abstract class BaseFeedsBean extends BaseActionBean {
    private static final long serialVersionUID = -8920985466064328471L;
    /**
     * Every field defaults to null, 0 or false when Gson finds no matching key in the JSON.
     */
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
     * The counters use short serialized names, so JSON carrying the long names, for example
     * comment_count, is not mapped into them by Gson; the feeds-package copy of this class uses
     * the same keys.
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

    public String getAvatar() {
        return avatar;
    }

    public int getCert() {
        return cert;
    }

    public long getComment_count() {
        return comment_count;
    }

    public long getFavor_count() {
        return favor_count;
    }

    public String getIcon() {
        return icon;
    }

    public long getLike_count() {
        return like_count;
    }

    public long getLook_count() {
        return look_count;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads host.server on each call and falls back to a built-in host when the property is unset,
     * then appends the share page path and getId(); with host.server set to h and id 42 the result
     * is h/app/view/share.html?id=42.
     */
    public String getShareUrl() {
        return System.getProperty("host.server", "https://share.example") + "/app/view/share.html?id=" + getId();
    }

    public long getShare_count() {
        return share_count;
    }

    public String getSubname() {
        return subname;
    }

    public long getTid() {
        return tid;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public boolean isFavor() {
        return favor;
    }

    public boolean isLike() {
        return like;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isSubscribe() {
        return subscribe;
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
     * Leaves out type, icon, topic, tid, subname, uid, subscribe, processed and look_count, so two
     * beans with equal output can still differ in those fields.
     */
    @Override
    public String toString() {
        return "BaseFeedsBean{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", time=" + time +
                ", cert=" + cert +
                ", title='" + title + '\'' +
                ", like=" + like +
                ", favor=" + favor +
                ", comment_count=" + comment_count +
                ", favor_count=" + favor_count +
                ", like_count=" + like_count +
                ", share_count=" + share_count +
                '}';
    }
}
