/*
 * Holds one bottom-tab entry from the views configuration. Only name, icon and view have setters;
 * the rest are filled by whatever builds the object. getTag falls back to the page type, so a tab
 * still has a key when no tag is given.
 */
package cn.quavatro.core.bean.tab;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 底部标签：view 为页面类型（web/tit_web/single/multiple...），param 为页面参数，
 * icon 为图标描述（image,&lt;名称&gt; / fresco,&lt;地址&gt; / lottie,&lt;地址&gt;），type 为标签样式，subscibe 为角标描述
 */
public class TabViewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String name;
    private String icon;
    private String type;
    private String view;
    private String param;
    private String subscibe;

    /**
     * 未给出 tag 时以页面类型作为 tag
     */
    public String getTag() {
        // TextUtils.isEmpty treats null and "" alike. So tag "" with view "web" gives "web". If
        // both are empty, the view value itself is returned, which may be null.
        return TextUtils.isEmpty(tag) ? view : tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getParam() {
        return param;
    }

    public String getSubscibe() {
        return subscibe;
    }
}
