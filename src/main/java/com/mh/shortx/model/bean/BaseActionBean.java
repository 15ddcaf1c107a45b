/*
 * Base bean whose default action address is an empty string for every dp.
 */
package com.mh.shortx.model.bean;

import cn.quavatro.bean.BaseBean;

public class BaseActionBean extends BaseBean {

    /**
     * app 跳转地址生成接口
     */
    public String getActionUrl(int dp){
        return "";
    }
}
