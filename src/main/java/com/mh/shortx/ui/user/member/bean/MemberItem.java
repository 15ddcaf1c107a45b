package com.mh.shortx.ui.user.member.bean;

import java.io.Serializable;

/**
 * Stand-in written from its callers: one membership plan of the "pay" items config, with prices in
 * cents (amount is the price paid, total_amount the original price) and an optional sale label.
 */
public class MemberItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private long amount;
    private long total_amount;
    private String sale;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getAmount() {
        return amount;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public String getSale() {
        return sale;
    }
}
