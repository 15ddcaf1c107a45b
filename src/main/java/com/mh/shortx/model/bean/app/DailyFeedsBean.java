package com.mh.shortx.model.bean.app;

import java.io.Serializable;

/**
 * Stand-in written from its callers: the old "daily sentence" item (title, content and picture)
 * that model.bean.app.FeedsDataBean is built from.
 */
public class DailyFeedsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String icon;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
