package com.mh.shortx.model.bean;

import base.BaseDataBean;

public class BaseActionBean extends BaseDataBean {

    /**
     * app 跳转地址生成接口
     */
    public String getActionUrl(int dp){
        // Returns an empty string whatever dp is passed.
        return "";
    }
}
