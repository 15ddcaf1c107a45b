/*
 * A PagerAdapter that adds no page views itself and instead reports page items to a
 * PageItemListener. On instantiation it builds an item through the subclass's createItem and hands
 * it to the listener, then returns null as the page object. On destruction it removes the object
 * from the container when that object is a View, then builds an item again for the position and
 * reports it as destroyed. The page count comes from the items list.
 */
package com.mh.shortx.common.widget.pager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import listener.PageItemListener;

public abstract class SmoBackgroundAdapter<T, B> extends PagerAdapter {

    /**
     * 输入类型
     */
    public List<T> items;

    /**
     * 页面创建与销毁回调
     */
    public PageItemListener<B> listener;

    /**
     * Takes a raw listener, so its item type is not checked against B here.
     */
    public SmoBackgroundAdapter(PageItemListener listener) {
        this.listener = listener;
    }

    public PageItemListener<B> getListener() {
        return listener;
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setListener(PageItemListener<B> listener) {
        this.listener = listener;
    }

    /**
     * 销毁当前页面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A null object fails instanceof anyway, so only View objects are removed.
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }

        if (listener != null) {
            // The listener gets a newly built item for the position, not the one built when the
            // page was instantiated.
            listener.onItemDestroyed(createItem(container, position));
        }
    }

    /**
     * 判断视图与当前对象关系
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * 页面个数
     */
    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing until setItems is called.
        return items == null ? 0 : items.size();
    }

    /**
     * 初始化视图
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (listener != null) {
            listener.onItemInstantiated(createItem(container, position));
        }
        return null;
    }

    /**
     * Called on both instantiation and destruction, so any work or side effect it has runs twice
     * over a page's life.
     */
    public abstract B createItem(ViewGroup container, int position);
}
