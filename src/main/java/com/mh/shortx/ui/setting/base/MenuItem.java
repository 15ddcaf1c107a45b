package com.mh.shortx.ui.setting.base;

/**
 * Stand-in written from its callers: one row of a {@link MenusFragment}, a title shown on the
 * button and the key the row's handler switches on.
 */
public class MenuItem {

    public final String title;
    public final String key;

    public MenuItem(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }
}
