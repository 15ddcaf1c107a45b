/*
 * Feed item carrying a list of Icon entries; its getIcon falls back to the first entry's URL when
 * the single icon field is empty.
 */
package com.mh.shortx.module.bean.feeds;

import android.text.TextUtils;

import com.mh.shortx.module.bean.common.Icon;

import java.util.List;

/**
 * 动态 - FeedsSaidBean
 */
public class FeedsSaidBean extends BaseFeedsBean {

    private static final long serialVersionUID = 7759129217626257342L;

    private List<Icon> icons;

    public FeedsSaidBean() {
    }

    public FeedsSaidBean(com.mh.shortx.module.bean.feed.FeedsSaidBean bean) {
        super(bean);
        this.icons = bean.getIcons();
    }


    @Override
    public String getActionUrl() {
        return null;
    }

    @Override
    public String getIcon() {
        String result = super.getIcon();
        // TextUtils.isEmpty treats null and zero-length strings alike; with icon null and icons
        // [a, b] the result is a's URL, while a null or empty list keeps the empty value, and any
        // exception thrown while reading the entry is swallowed so the base value is returned.
        if(TextUtils.isEmpty(result) && icons != null && icons.size() > 0) {
            try {
                result = icons.get(0).getUrl();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public List<Icon> getIcons() {
        return this.icons;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void setIcons(List<Icon> icons) {
        this.icons = icons;
    }
}
