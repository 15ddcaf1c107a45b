/*
 * Concrete fragment that shows its data in a RecyclerDataView, loading through the PagedDataLoader
 * from createAdapter, an ApiItemsLoader by default.
 */
package cn.quavatro.dataview;

import data.loader.ApiItemsLoader;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.list.RecyclerDataView;

import app.loader.PagedDataLoader;

public class ItemDataViewFragment extends DataViewFragment<RecyclerDataView> {

    /**
     * Android recreates fragments through this public no-argument constructor, so the bean must
     * come from arguments.
     */
    public ItemDataViewFragment() {

    }

    public PagedDataLoader createAdapter() {
        return new ApiItemsLoader();
    }

    @Override
    public RecyclerDataView createDataPresenter(DataViewBean bean, StatusRefreshLayout statusRefreshLayout) {
        return new RecyclerDataView(bean, statusRefreshLayout, createAdapter());
    }

}
