package com.mh.shortx.module.bean.common;

import cn.quavatro.bean.BaseBean;

/**
 * Stand-in written from its callers: an ad slot in a feed list. The type picks the ad layouts
 * ("comment" for comment lists, anything else for feeds).
 */
public class MediaBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String type;

    public String getType() {
        return type;
    }
}
