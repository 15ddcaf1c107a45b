/*
 * Chooses the paged loader by the data bean key: "favor", "oldfavor" and "history" each get their
 * own loader, and any other key falls back to the base class.
 */
package com.mh.shortx.ui.user.common.page.loader;

import com.mh.shortx.ui.template.base.BaseDataViewFragment;

import app.loader.PagedDataLoader;

import userdata.FavorLoader;
import userdata.HistoryLoader;
import userdata.OldFavorLoader;

/**
 * 配置分页加载器
 */
public class LoaderPageFragment extends BaseDataViewFragment {

    @Override
    public PagedDataLoader createAdapter() {
        if ("favor".equals(getDataBean().getKey())) {
            return new FavorLoader();
        } else if ("oldfavor".equals(getDataBean().getKey())) {
            return new OldFavorLoader();
        } else if ("history".equals(getDataBean().getKey())) {
            return new HistoryLoader();
        }
        return super.createAdapter();
    }
}
