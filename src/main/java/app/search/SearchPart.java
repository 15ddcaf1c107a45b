/*
 * Base for the search screen's parts: it stores the listener and binds views from its constructor.
 */
package app.search;

import android.app.Activity;

import app.search.listener.SearchListener;

/**
 * 搜索组件
 */
public abstract class SearchPart {

    public SearchListener listener;

    public SearchPart(Activity activity, SearchListener listener){
        this.listener=listener;
        // Runs before the subclass's field initializers, so an initialized field such as
        // SearchBarPart's hasText is reassigned after bindViews returns.
        bindViews(activity);
    }

    public void setVisible(boolean visibility){

    }

    public abstract void bindViews(Activity activity);

}
