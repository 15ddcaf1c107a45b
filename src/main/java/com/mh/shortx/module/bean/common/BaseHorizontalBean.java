/*
 * Generic horizontal-list block holding a title, a more value and a list of items of type T.
 */
package com.mh.shortx.module.bean.common;

import cn.quavatro.bean.BaseBean;

import java.util.ArrayList;

/**
 * 横向列表基类
 */
public class BaseHorizontalBean<T> extends BaseBean {

    private String title;
    private String more;
    private ArrayList<T> items;

    //------------------------------------get set -----------------------------------------

    public ArrayList<T> getItems() {
        return items;
    }

    public String getMore() {
        return more;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isValid() {
        // A null or empty list makes the block invalid, whatever the title and more values are.
        if (items == null || items.size() <= 0){
            return false;
        }
        return true;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
