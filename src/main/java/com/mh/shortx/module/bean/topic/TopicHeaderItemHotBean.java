/*
 * TopicItemBean extended with card link, card name, card subname and icon strings. isCardValid
 * reports whether the card has enough data, which needs both a link and a name.
 */
package com.mh.shortx.module.bean.topic;

import android.text.TextUtils;

public class TopicHeaderItemHotBean extends TopicItemBean {
    private String card_link;
    private String card_name;
    private String card_subname;
    private String icon;

    public String getCard_link() {
        return card_link;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_subname() {
        return card_subname;
    }

    public String getIcon() {
        return icon;
    }
    /**
     * Needs both card_link and card_name non-empty. card_subname and icon are not checked. For
     * example, link "x" with a null name gives false, while link "x" with name "y" gives true even
     * if the subname is null.
     */
    public boolean isCardValid(){
        return !TextUtils.isEmpty(card_link)&&!TextUtils.isEmpty(card_name);
    }

    public void setCard_link(String card_link) {
        this.card_link = card_link;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public void setCard_subname(String card_subname) {
        this.card_subname = card_subname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
