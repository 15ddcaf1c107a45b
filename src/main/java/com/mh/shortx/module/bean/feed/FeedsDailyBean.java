package com.mh.shortx.module.bean.feed;

/**
 * Stand-in written from its callers: the old serialized daily item, read only to copy rows written
 * by earlier builds into feeds.FeedsDailyBean.
 */
public class FeedsDailyBean extends FeedsSaidBean {
    private static final long serialVersionUID = 1L;

    private String note;
    private String content;

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }
}
