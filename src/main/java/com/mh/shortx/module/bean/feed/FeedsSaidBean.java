package com.mh.shortx.module.bean.feed;

import com.mh.shortx.module.bean.common.Icon;

import java.util.List;

/**
 * Stand-in written from its callers: the old serialized said item, read only to copy rows written
 * by earlier builds into feeds.FeedsSaidBean.
 */
public class FeedsSaidBean extends BaseFeedsBean {
    private static final long serialVersionUID = 1L;

    private List<Icon> icons;

    @Override
    public String getActionUrl() {
        return null;
    }

    public List<Icon> getIcons() {
        return icons;
    }
}
