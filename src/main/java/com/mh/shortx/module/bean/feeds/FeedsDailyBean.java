/*
 * Daily feed item that extends FeedsSaidBean with note and content text, inherits its icon
 * fallback and validity, and returns no action URL.
 */
package com.mh.shortx.module.bean.feeds;

public class FeedsDailyBean extends FeedsSaidBean {

    private static final long serialVersionUID = 2301789466965767776L;

    private String note;
    private String content;

    public FeedsDailyBean() {
    }

    /**
     * Passes the source to FeedsSaidBean's copy constructor, which accepts only a feed-package
     * FeedsSaidBean, then copies note and content.
     */
    public FeedsDailyBean(com.mh.shortx.module.bean.feed.FeedsDailyBean bean) {
        super(bean);
        this.note = bean.getNote();
        this.content = bean.getContent();
    }

    @Override
    public String getActionUrl() {
        return null;
    }

    public String getContent() {
        return this.content;
    }

    public String getNote() {
        return this.note;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
