/*
 * Serializable user profile. It holds int counters for posts, comments, follows, fans, likes
 * given, shares, level, favorites, likes received and creations, along with a signature, name,
 * avatar, sex code and subscribe flag. Every field has a plain getter and setter. The only
 * exception is getName, which never returns null. UserDetailBean extends this with account and
 * permission data.
 */
package com.mh.shortx.module.bean.user;

import cn.quavatro.bean.BaseBean;

public class UserBean extends BaseBean {
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes,
     * including those of UserDetailBean.
     */
    private static final long serialVersionUID = -3392943631508783780L;
    /**
     * 发言
     */
    private int feeds;
    /**
     * 评论
     */
    private int comment;
    /**
     * 关注
     */
    private int follow;
    /**
     * 粉丝
     */
    private int fans;
    /**
     * 点赞
     */
    private int like;
    /**
     * 转发
     */
    private int share;
    /**
     * 等级
     */
    private int level;
    /**
     * 收藏
     */
    private int favor;
    /**
     * 被点赞
     */
    private int oblike;
    /**
     * 创作
     */
    private int posts;
    /**
     * 签名
     */
    private String intro;
    /**
     * May hold null. Only the read through getName() turns that into an empty string.
     */
    private String name;
    private String avatar;
    private int sex;
    /**
     * Read through isSubscribe(), not a get-prefixed method.
     */
    private boolean subscribe;

    public String getAvatar() {
        return avatar;
    }

    public int getComment() {
        return comment;
    }

    public int getFans() {
        return fans;
    }

    public int getFavor() {
        return favor;
    }

    public int getFeeds() {
        return feeds;
    }

    public int getFollow() {
        return follow;
    }

    public String getIntro() {
        return intro;
    }

    public int getLevel() {
        return level;
    }

    public int getLike() {
        return like;
    }

    public String getName() {
        // Maps a null name to "" so callers can use the result without a null check. A stored
        // empty name stays empty, and the field itself is never changed here.
        return name==null?"":name;
    }

    public int getOblike() {
        return oblike;
    }

    public int getPosts() {
        return posts;
    }

    /**
     * Returns the stored code as is. No range of values is enforced by this class.
     */
    public int getSex() {
        return sex;
    }

    public int getShare() {
        return share;
    }

    public boolean isSubscribe(){
        return subscribe;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public void setFeeds(int feeds) {
        this.feeds = feeds;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLike(int like) {
        this.like = like;
    }

    /**
     * Stores null as given. The substitution to "" happens only when getName is called.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setOblike(int oblike) {
        this.oblike = oblike;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
