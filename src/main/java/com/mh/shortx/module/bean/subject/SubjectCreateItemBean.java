/*
 * Holds a single name and reports itself valid only when that name is neither null nor empty.
 */
package com.mh.shortx.module.bean.subject;

import android.text.TextUtils;

import cn.quavatro.bean.BaseBean;

public class SubjectCreateItemBean extends BaseBean {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty checks only for null or length 0, so a name of spaces counts as valid.
        return !TextUtils.isEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }
}
