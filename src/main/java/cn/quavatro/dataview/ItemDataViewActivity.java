/*
 * Fixes the presenter type to RecyclerDataView, fed by the PagedDataLoader from createAdapter.
 */
package cn.quavatro.dataview;

import data.loader.ApiItemsLoader;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.list.RecyclerDataView;

import app.loader.PagedDataLoader;

public abstract class ItemDataViewActivity extends DataViewActivity<RecyclerDataView> {

    /**
     * Called on every createDataPresenter call, so each presenter gets a new ApiItemsLoader unless
     * a subclass overrides this.
     */
    public PagedDataLoader createAdapter() {
        return new ApiItemsLoader();
    }

    @Override
    public RecyclerDataView createDataPresenter(DataViewBean bean, StatusRefreshLayout statusRefreshLayout) {
        return new RecyclerDataView(bean, statusRefreshLayout, createAdapter());
    }
}
