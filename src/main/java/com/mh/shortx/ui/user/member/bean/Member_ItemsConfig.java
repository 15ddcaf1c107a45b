/*
 * Holds a Gson-mapped response: a list of MemberItem entries under the JSON key "items" and a
 * boolean under "status", exposed through plain getters and setters.
 */
package com.mh.shortx.ui.user.member.bean;


import cn.quavatro.bean.BaseBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Member_ItemsConfig extends BaseBean {

    @SerializedName("items")
    private List<MemberItem> items;
    @SerializedName("status")
    private boolean status;

    public List<MemberItem> getItems() {
        return items;
    }

    public boolean isStatus() {
        return status;
    }

    public void setItems(List<MemberItem> items) {
        this.items = items;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
