/*
 * Holds an optional title MenuBean, a list of MenuBean menus and a line flag. Validity depends
 * only on menus having entries. The title drives two display checks: one for showing a title and
 * one for showing a "more" link.
 */
package com.mh.shortx.module.bean.menu;

import android.text.TextUtils;

import cn.quavatro.bean.BaseBean;

import java.util.ArrayList;

public class MenuToolBean extends BaseBean {
    private MenuBean title;
    private ArrayList<MenuBean> menus;
    private boolean line;

    public ArrayList<MenuBean> getMenus() {
        return menus;
    }

    public MenuBean getTitle() {
        return title;
    }

    public boolean isLine() {
        return line;
    }

    /**
     * True only when a title exists and its URL is neither null nor empty. A title with text but
     * no URL gives false.
     */
    public boolean isShowMore() {
        return title != null && !TextUtils.isEmpty(title.getUrl());
    }

    /**
     * True only when a title exists and its title text is non-empty. This is independent of
     * isShowMore, so either check can pass alone.
     */
    public boolean isShowTitle() {
        return title != null && !TextUtils.isEmpty(title.getTitle());
    }


    @Override
    public boolean isValid() {
        return menus != null && menus.size() > 0;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public void setMenus(ArrayList<MenuBean> menus) {
        this.menus = menus;
    }

    public void setTitle(MenuBean title) {
        this.title = title;
    }
}
