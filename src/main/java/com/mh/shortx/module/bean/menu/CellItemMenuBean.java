/*
 * Serializable menu entry made of four strings: display text, icon, command and parameter. The
 * constructor sets all four, and the setters can change any of them later. No value is checked, so
 * each may be null.
 */
package com.mh.shortx.module.bean.menu;

import java.io.Serializable;

public class CellItemMenuBean implements Serializable {
    private String text;
    /**
     * CellMoreItemMenuBean passes null here, so this stays null for that subclass unless setIcon
     * is called.
     */
    private String icon;
    private String cmd;
    private String param;

    public CellItemMenuBean(String text, String icon, String cmd, String param) {
        this.text = text;
        this.icon = icon;
        this.cmd = cmd;
        this.param = param;
    }

    public String getCmd() {
        return cmd;
    }

    public String getIcon() {
        return icon;
    }

    public String getParam() {
        return param;
    }

    public String getText() {
        return text;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setText(String text) {
        this.text = text;
    }
}
