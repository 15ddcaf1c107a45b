/*
 * Serializable bean for one topic: avatar, name, text, a count, a fans count and a fans flag.
 * Plain getters and setters expose these with no validation. TopicHeaderItemBean and
 * TopicHeaderItemHotBean build on it.
 */
package com.mh.shortx.module.bean.topic;

import cn.quavatro.bean.BaseBean;

public class TopicItemBean extends BaseBean  {
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes,
     * including those of the subclasses that inherit it.
     */
    private static final long serialVersionUID = -9214842154239834578L;

    private String avatar;
    private String name;
    private String text;
    private int count;
    private int fans_count;
    /**
     * Independent of fans_count. Nothing here keeps the flag and the count consistent.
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
