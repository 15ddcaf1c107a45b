package com.mh.shortx.module.bean.common;

import cn.quavatro.bean.BaseBean;

public abstract class BaseActionBean extends BaseBean {

    /**
     * Same contract as ActionBean, but extends the BaseBean from cn.quavatro.bean.
     */
    abstract public String getActionUrl();

}
