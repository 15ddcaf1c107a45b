/*
 * Extends CellItemMenuBean with a description and an int icon, passing null to the parent for its
 * string icon.
 */
package com.mh.shortx.module.bean.menu;

public class CellMoreItemMenuBean extends CellItemMenuBean{
    private String desc;
    /**
     * Hides the parent's String icon field. getIcon() still returns the parent's null value, so
     * read this one through getResIcon().
     */
    private int icon;
    public CellMoreItemMenuBean(String text,String desc ,int icon, String cmd, String param) {
        super(text, null, cmd, param);
        this.desc=desc;
        this.icon=icon;
    }

    public String getDesc() {
        return desc;
    }

    public int getResIcon() {
        return icon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setResIcon(int icon) {
        this.icon = icon;
    }
}
