/*
 * Describes one contact method: a title, a description, a type and a string map of details.
 */
package com.mh.shortx.module.bean.common;

import cn.quavatro.bean.BaseBean;

import java.util.HashMap;

/**
 * 联系方式
 */
public class ContactBean extends BaseBean {

    private String title;

    private String desc;

    private String type;

    private HashMap<String, String> data;

    //------------------------get set ---------------------------------------

    public HashMap<String, String> getData() {
        return data;
    }

    /**
     * A null key or a missing map gives null instead of throwing. Otherwise this is a plain map
     * lookup, which returns null for an absent key.
     */
    public String getData(String key) {
        if(key == null || data == null){
            return null;
        }
        return data.get(key);
    }

    public String getDesc() {
        // Description and title never come back null, because a missing value reads as an empty
        // string.
        if (desc  == null) {
            return "";
        }
        return desc;
    }

    public String getTitle() {
        if(title == null){
            return "";
        }
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean isValid() {
        // Only the map is checked, so an empty map still counts as valid.
        if(data == null){
            return false;
        }
        return true;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
