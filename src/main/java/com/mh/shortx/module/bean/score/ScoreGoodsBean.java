package com.mh.shortx.module.bean.score;

import cn.quavatro.bean.BaseBean;

/**
 * Stand-in written from its callers: a goods item that can be bought with score.
 */
public class ScoreGoodsBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String name;
    private String subject;
    private String details;
    private long score;

    public String getDetails() {
        return details;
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
}
