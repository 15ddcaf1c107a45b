/*
 * Holds one comment as plain data: its text, author avatar, id and name, time, four counters, an
 * icon and the viewer's own like state. It also has a link to a parent comment and a list of child
 * comments, so comments can form a tree. Every accessor stores or returns its field without
 * checks. Setting a parent does not add this comment to that parent's childs, and setting childs
 * does not set their parent, so a caller must keep both sides in step.
 */
package com.mh.shortx.module.bean.comment;

import cn.quavatro.bean.BaseBean;

import com.mh.shortx.module.bean.common.Icon;

import java.util.ArrayList;

/**
 * 评论
 */
public class CommentBean extends BaseBean {

    private static final long serialVersionUID = 3250742987608030787L;
    private String content;
    private String avatar;  //头像地址

    private long uid;   //用户ID

    private String name;     //昵称

    private long time;     //时间

    private int favor_count;    //收藏数量

    private int like_count; //点赞数量

    private int share_count;    //分享数量

    private int comment_count;  //回复数量

    /**
     * May stay null, since no default Icon is created.
     */
    private Icon icon;

    /**
     * Points to one parent comment, or null when none was set.
     */
    private CommentBean parent;

    /**
     * Starts at 0 and changes only through setLike_status.
     */
    private int like_status = 0;    //自己的点赞状态

    /**
     * Stays null until setChilds is called. getChilds returns the stored list itself, so edits
     * made through it change this comment's children.
     */
    private ArrayList<CommentBean> childs;

    //------------------------------------------------------set get ---------------------------------


    public String getAvatar() {
        return avatar;
    }

    public ArrayList<CommentBean> getChilds() {
        return childs;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getContent() {
        return content;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public Icon getIcon() {
        return icon;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getLike_status() {
        return like_status;
    }

    public String getName() {
        return name;
    }

    public CommentBean getParent() {
        return parent;
    }

    public int getShare_count() {
        return share_count;
    }

    public long getTime() {
        return time;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChilds(ArrayList<CommentBean> childs) {
        this.childs = childs;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavor_count(int favor_count) {
        this.favor_count = favor_count;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setLike_status(int like_status) {
        this.like_status = like_status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(CommentBean parent) {
        this.parent = parent;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
