/*
 * Abstract base that makes each subclass supply its click action address.
 */
package com.mh.shortx.module.bean.common;

import cn.quavatro.bean.BaseBean;

/**
 * app 点击动作
 */
public abstract class ActionBean extends BaseBean {

    abstract public String getActionUrl();

}
