package com.mh.shortx.module.bean.score;

import cn.quavatro.bean.BaseBean;

/**
 * Stand-in written from its callers: a score task ("reward", "login", "share", ...) that may be
 * done interval_num times per interval.
 */
public class ScoreTaskBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String name;
    private String subject;
    private String desc;
    private String action;
    private long score;
    private int interval;
    private int interval_num;

    public String getAction() {
        return action;
    }

    public String getDesc() {
        return desc;
    }

    public int getInterval() {
        return interval;
    }

    public int getInterval_num() {
        return interval_num;
    }

    public String getName() {
        return name;
    }

    public long getScore() {
        return score;
    }

    public String getSubject() {
        return subject;
    }

    public void setScore(long score) {
        this.score = score;
    }
}
