/*
 * CommonMenuBean that also carries an int background. The four-argument constructor delegates to
 * the five-argument one with background 0.
 */
package com.mh.shortx.module.bean.menu;

public class CommonImageMenuBean extends CommonMenuBean {
    /**
     * Stays 0 when the object is built with the four-argument constructor.
     */
    private int background;

    public CommonImageMenuBean(int text, int icon, String cmd, String param) {
        this(text, icon, cmd, param,0);
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public CommonImageMenuBean(int text, int icon, String cmd, String param, int background) {
        super(text, icon, cmd, param);
        this.background = background;
    }
}
