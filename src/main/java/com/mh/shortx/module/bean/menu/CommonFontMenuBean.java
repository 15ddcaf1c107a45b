package com.mh.shortx.module.bean.menu;

/**
 * Stand-in written from its callers: a menu entry whose icon is an iconfont glyph string, drawn in
 * the given text colour on the given background colour.
 */
public class CommonFontMenuBean extends CommonImageMenuBean {
    private int color;

    public CommonFontMenuBean(int text, int icon, String cmd, String param, int background, int color) {
        super(text, icon, cmd, param, background);
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
