/*
 * Card pager whose adapter applies a PosterParams filter, which can be given at construction or
 * set later through getFilter and setFilter. The filter lives only in the adapter. The
 * three-argument constructor sets the filter after the parent constructor has already attached the
 * adapter to the pager.
 */
package com.mh.shortx.module.drawing.holder.cardbak;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.mh.shortx.module.drawing.adapter.PosterCardFillerAdapter;
import com.mh.shortx.module.drawing.holder.transformer.PosterCustomTransformer2;

import host.PageHost;

import app.loader.PagedDataLoader;

import poster.PosterParams;

/**
 * 单页卡片类型的数据展示逻辑结构实现。
 */
public class CardFilterViewPagerHolder extends CardPagerViewHolder<PosterCardFillerAdapter>  {

    // 扩展接口
    public PosterParams getFilter() {
        return getAdapter().getFilter();
    }

    // 扩展接口
    public void setFilter(PosterParams filter) {
        getAdapter().setFilter(filter);
    }

    @Override
    public PosterCardFillerAdapter createAdapter(Bundle args) {
        return new PosterCardFillerAdapter();
    }

    @Override
    public void configurePager(ViewPager2 pager, PosterCardFillerAdapter adapter) {
        pager.setPageTransformer(new PosterCustomTransformer2());
        pager.setOffscreenPageLimit(3);
    }

    public CardFilterViewPagerHolder(PageHost host, PagedDataLoader dataLoader) {
        super(host, dataLoader);
    }

    /**
     * Applies the filter only after super has bound the views, so the adapter is already attached
     * to the pager at this point.
     */
    public CardFilterViewPagerHolder(PageHost host, PagedDataLoader dataLoader, PosterParams filter) {
        super(host, dataLoader);
        getAdapter().setFilter(filter);
    }
}
