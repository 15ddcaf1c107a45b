/*
 * Holds a widget's display settings: data source, display mode, refresh interval, text size, color
 * and weight, background, button visibility and image alpha, each starting from a default. It is
 * serializable, so a whole configuration can be saved or passed as one object, and every setter
 * stores its value as given with no range or null checks.
 */
package com.mh.shortx.module.bean.widget;

import java.io.Serializable;

public class WidgetConfig implements Serializable {
    /**
     * A fixed ID means a change to the class alone does not make previously serialized
     * configurations fail to deserialize because of a computed ID mismatch.
     */
    private static final long serialVersionUID = -4789843582412793325L;
    /**
     * 小组件数据源
     */
    private String source = "recommend";
    /**
     * 小组件显示模式，默认为随机
     */
    private String mode = "random";
    /**
     * 刷新间隔
     */
    private int interval = 3600;
    /**
     * 字体大小
     */
    private int textSize = 14;
    /**
     * 字体颜色
     */
    private String textColor = "#ffffff";
    /**
     * Text is drawn in normal weight unless this is set to true.
     */
    private boolean textBold = false;
    /**
     * 背景颜色,可透明
     */
    private String background = "#00000000";
    /**
     * 设置按钮，默认为true
     */
    private boolean setting = true;
    /**
     * 刷新按钮，默认为true
     */
    private boolean refresh = true;
    /**
     * 图片透明度
     */
    private int imageAlpha = 200;

    public String getBackground() {
        return background;
    }

    public int getImageAlpha() {
        return imageAlpha;
    }

    public int getInterval() {
        return interval;
    }

    public String getMode() {
        return mode;
    }

    public String getSource() {
        return source;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isSetting() {
        return setting;
    }

    public boolean isTextBold() {
        return textBold;
    }

    /**
     * A null background replaces the default, since nothing here checks the value.
     */
    public void setBackground(String background) {
        this.background = background;
    }

    public void setImageAlpha(int imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    /**
     * The interval is stored unchecked, so zero or a negative number is kept exactly as passed.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Any string is accepted here, including values other than the default "random", and null
     * replaces the default.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setSetting(boolean setting) {
        this.setting = setting;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
