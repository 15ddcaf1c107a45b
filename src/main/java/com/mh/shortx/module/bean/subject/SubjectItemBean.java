/*
 * Serializable bean for one subject entry: avatar, name, text, a count, a fans count and a boolean
 * fans flag. Plain getters and setters expose these with no validation and no defaults beyond
 * Java's zero, false and null.
 */
package com.mh.shortx.module.bean.subject;

import cn.quavatro.bean.BaseBean;

/**
 * Declares the same fields and accessors as TopicItemBean but is unrelated to it by type, so
 * neither can stand in for the other.
 */
public class SubjectItemBean extends BaseBean {
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes.
     */
    private static final long serialVersionUID = -2038085661615974305L;
    private String avatar;
    private String name;
    private String text;
    private int count;
    private int fans_count;
    /**
     * Separate from fans_count. The flag is read through isFans() and the number through
     * getFans_count().
     */
    private boolean fans;

    public String getAvatar() {
        return avatar;
    }

    public int getCount() {
        return count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean isFans() {
        return fans;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFans(boolean fans) {
        this.fans = fans;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
