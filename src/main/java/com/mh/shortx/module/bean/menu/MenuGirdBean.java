/*
 * Data bean for a grid of MenuBean entries, with a column count, width and height. It reports
 * itself valid only when it holds at least one entry in subs.
 */
package com.mh.shortx.module.bean.menu;

import cn.quavatro.bean.BaseBean;

import java.util.List;

public class MenuGirdBean extends BaseBean {
    private List<MenuBean> subs;
    private int columns;
    private int width;
    private int height;

    public int getColumns() {
        return columns;
    }

    public int getHeight() {
        return height;
    }

    public List<MenuBean> getSubs() {
        return subs;
    }

    public int getWidth() {
        return width;
    }

    /**
     * True only when subs is non-null and non-empty. Columns, width and height are not checked, so
     * a valid bean can still report 0 columns.
     */
    @Override
    public boolean isValid() {
        return subs != null && subs.size() > 0;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSubs(List<MenuBean> subs) {
        this.subs = subs;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
