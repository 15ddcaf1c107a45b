/*
 * Supplies the poster pager with its data sources, its filler adapter and a poster data loader,
 * and turns the "text" and "image" extras of the opening bundle into a filter on that adapter. The
 * source list comes from the "app" configuration, with a fixed default set when that list is
 * missing or empty.
 */
package com.mh.shortx.module.drawing.holder;

import android.os.Bundle;
import android.text.TextUtils;

import com.mh.shortx.module.bean.config.Poster_BucketConfig;
import com.mh.shortx.module.drawing.adapter.PosterCardFillerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.ConfigManager;

import com.mh.shortx.module.drawing.host.ActivityHost;
import com.mh.shortx.module.drawing.loader.PosterCardDataProvider;
import params.PosterParams;

import app.loader.PagedDataLoader;

public class DrawingPagerFillerHolderView extends DrawingPagerHolderView<PosterCardFillerAdapter> {

    @Override
    public Poster_BucketConfig.DataSource[] getSources() {
        Poster_BucketConfig config = ConfigManager.getInstance().load("app", Poster_BucketConfig.class);
        List<Poster_BucketConfig.DataSource> sources = null == config ? null : config.getItems();
        // Copies the configured list into a new list, so the appends below never change the list
        // held by the configuration; a null config or null list yields an empty list, which then
        // gets the three defaults.
        sources = null == sources ? new ArrayList<>() : new ArrayList<>(sources);
        if (sources.isEmpty()) {
            sources.add(new Poster_BucketConfig.DataSource("热门日签", "bucket_datas?id=" + 6));
            sources.add(new Poster_BucketConfig.DataSource("早安日签", "bucket_datas?id=" + 7));
            sources.add(new Poster_BucketConfig.DataSource("晚安日签", "bucket_datas?id=" + 8));
        }
        // The "user/favor" source is appended in every case, so the array has at least one entry
        // and this one is always last.
        sources.add(new Poster_BucketConfig.DataSource("我的收藏", "user/favor"));
        return sources.toArray(new Poster_BucketConfig.DataSource[sources.size()]);
    }

    @Override
    public PosterCardFillerAdapter createAdapter() {
        return new PosterCardFillerAdapter();
    }

    @Override
    public void attach(ActivityHost host, Bundle data) {
        super.attach(host, data);
        PosterParams posterParams = new PosterParams();
        String text = data.getString("text", null);
        if (!TextUtils.isEmpty(text)) {
            posterParams.put("text", false, text);
        }
        text = data.getString("image", null);
        // Empty image values and any value containing ".gif" are left out of the filter; the text
        // value only has to be non-empty.
        if (!TextUtils.isEmpty(text) && !text.contains(".gif")) {
            posterParams.put("image", false, text);
        }
        getAdapter().setFilter(posterParams);
    }

    @Override
    public PagedDataLoader createDataLoader() {
        return new PosterCardDataProvider();
    }
}
