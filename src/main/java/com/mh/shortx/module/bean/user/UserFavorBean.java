/*
 * Plain holder of two long ids, cid and bid, and an int type. Unlike most beans here it is not
 * declared Serializable and extends no other class. Its accessors apply no validation.
 */
package com.mh.shortx.module.bean.user;

public class UserFavorBean {
    private long cid;
    private long bid;
    private int type;

    public long getBid() {
        return bid;
    }

    public long getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
