/*
 * Serializable record of one score entry, holding a long create_at value, a long val and a subject
 * string. It exposes them through plain getters and setters with no validation.
 */
package com.mh.shortx.module.bean.score;

import cn.quavatro.bean.BaseBean;

public class ScoreDetailBean extends BaseBean {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 843409851368365277L;
    private long create_at;
    private long val;
    private String subject;

    public long getCreate_at() {
        return create_at;
    }

    public String getSubject() {
        return subject;
    }

    public long getVal() {
        return val;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVal(long val) {
        this.val = val;
    }
}
