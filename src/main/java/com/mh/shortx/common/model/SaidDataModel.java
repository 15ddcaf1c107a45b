package com.mh.shortx.common.model;

import java.io.Serializable;

/**
 * Stand-in written from its callers: the old serialized "said" item, kept only so favourites
 * stored by earlier builds can be read.
 */
public class SaidDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    public String content;
    public String icon;
    public long time;
    public String username;
    public String avatar;
    public int p_w;
    public int p_h;

    public long getId() {
        return id;
    }
}
