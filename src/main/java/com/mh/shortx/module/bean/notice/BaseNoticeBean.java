package com.mh.shortx.module.bean.notice;

import cn.quavatro.bean.BaseBean;

/**
 * Stand-in written from its callers: common base of the notice beans (no members used).
 */
public abstract class BaseNoticeBean extends BaseBean {
    private static final long serialVersionUID = 1L;
}
