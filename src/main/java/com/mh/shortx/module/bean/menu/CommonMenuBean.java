/*
 * Serializable menu item whose text and icon are ints and whose command and parameter are strings.
 * It also carries an optional tag object that the constructor does not set. Plain getters and
 * setters expose every field.
 */
package com.mh.shortx.module.bean.menu;

import java.io.Serializable;

public class CommonMenuBean implements Serializable {
    private int text;
    private int icon;
    private String cmd;
    private String param;
    /**
     * Null until setTag is called. Serializing the bean fails if the tag object is not itself
     * serializable.
     */
    private Object tag;

    public CommonMenuBean(int text, int icon, String cmd, String param) {
        this.text = text;
        this.icon = icon;
        this.cmd = cmd;
        this.param = param;
    }

    public String getCmd() {
        return cmd;
    }

    public int getIcon() {
        return icon;
    }

    public String getParam() {
        return param;
    }

    public Object getTag() {
        return tag;
    }

    public int getText() {
        return text;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Returns this so the tag can be set inline, as in new CommonMenuBean(t, i, cmd,
     * p).setTag(obj). The return type is CommonMenuBean even when called on a subclass.
     */
    public CommonMenuBean setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void setText(int text) {
        this.text = text;
    }
}
