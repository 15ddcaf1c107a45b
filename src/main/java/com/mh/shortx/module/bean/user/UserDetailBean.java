/*
 * Extends UserBean with a phone number, an old id, a membership level and expiry, and an int array
 * of authorization codes. addAuthorization, removeAuthorization and isAuthorization treat that
 * array as a set and replace it with a new array on each change. The phone getters either mask the
 * number or drop numbers that are too short.
 */
package com.mh.shortx.module.bean.user;

import android.text.TextUtils;

public class UserDetailBean extends UserBean {
    private static final long serialVersionUID = -7033080142692564742L;
    private String phone;
    private long old_id;
    private long member_expiry;
    private int member_level;
    private int[] authorization;

    /**
     * Returns early if power is already present. Otherwise it builds an array one longer, with
     * power first and the old entries after it. For example, {3,5} plus 7 gives {7,3,5}, and a
     * null array becomes {power}.
     */
    public void addAuthorization(int power) {
        if (isAuthorization(power)) return;
        int length = 1;
        if (authorization != null) length += authorization.length;
        int[] datas = new int[length];
        datas[0] = power;
        if (authorization != null) {
            for (int i = 0; i < authorization.length; i++) {
                datas[i + 1] = authorization[i];
            }
        }
        authorization = datas;
    }

    /**
     * Returns the field itself, so changes made to the returned array change this bean.
     */
    public int[] getAuthorization() {
        return authorization;
    }

    /**
     * Keeps the first three characters and everything from index 7 on. For example, "01234567890"
     * becomes "012****7890". A null phone, an empty one or one under 11 characters gives "".
     */
    public String getEncryptPhone(){
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11)
            return phone.substring(0, 3) + "****" + phone.substring(7);
        return "";
    }
    public long getMember_expiry() {
        return member_expiry;
    }

    public int getMember_level() {
        return member_level;
    }

    public long getOld_id() {
        return old_id;
    }

    public String getPhone() {
        // Side effect on read: a stored phone under 10 characters is set to null, so later reads
        // of the field also see null.
        if (phone != null && phone.length() < 10) phone = null;
        return phone;
    }

    public boolean isAuthorization(int power) {
        // A null array means no codes are held, so every lookup is false.
        if (authorization == null) return false;
        for (int item : authorization) {
            if (item == power) return true;
        }
        return false;
    }

    public boolean isMember(){
        // Needs a positive level and an expiry later than now in seconds, since current
        // milliseconds are divided by 1000. For example, level 1 with expiry 0 is not a member.
        return member_level>0&&member_expiry>(System.currentTimeMillis()/1000);
    }

    public void removeAuthorization(int power) {
        // Returning here when power is absent also guarantees the length minus one below is never
        // negative.
        if (!isAuthorization(power)) return;
        if (authorization == null || authorization.length < 1) return;
        int index = 0;
        int[] datas = new int[authorization.length - 1];
        // Copies every entry except power into the shorter array and keeps their order. For
        // example, {7,3,5} minus 3 gives {7,5}.
        for (int item : authorization) {
            if (item != power) {
                datas[index++] = item;
            }
        }
        authorization = datas;
    }

    /**
     * Replaces the array as given, with no duplicate check. Null is allowed and means no codes.
     */
    public void setAuthorization(int[] authorization) {
        this.authorization = authorization;
    }

    public void setMember_expiry(long member_expiry) {
        this.member_expiry = member_expiry;
    }

    public void setMember_level(int member_level) {
        this.member_level = member_level;
    }

    public void setOld_id(long old_id) {
        this.old_id = old_id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
