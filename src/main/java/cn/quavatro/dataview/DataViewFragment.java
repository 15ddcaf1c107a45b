/*
 * Fragment form of the data screen: it reads a DataViewBean from the "data" argument and has the
 * subclass create a presenter over the StatusRefreshLayout in its root view. It then listens to
 * the presenter, registers the loading, error and empty status pages, and wires item clicks on the
 * presenter's content view. Save and restore are delegated to the presenter through validate,
 * apply and startLoading. The presenter belongs to the view, not the fragment, and is released in
 * onDestroyView.
 */
package cn.quavatro.dataview;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.statepage.StatePageView;
import tabs.TabContainer;
import ui.holder.DataViewHolder;
import ui.holder.DataViewListener;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DataViewFragment<T extends DataViewHolder> extends BaseFragment implements DataViewListener, CustomRecyclerView.OnRecyclerItemListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Null before initViews, when the bean is missing or invalid, and after onDestroyView.
     */
    public T dataPresenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public void initViews(View root) {
        DataViewBean bean = getDataBean();
        StatusRefreshLayout statusRefreshLayout = root.findViewById(R.id.statusRefreshLayout);
        // A missing bean only shows a toast; the fragment stays open with a null presenter, so the
        // state callbacks below do nothing.
        if (bean == null) {
            Toast.makeText(getContext().getApplicationContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        dataPresenter = createDataPresenter(bean, statusRefreshLayout);
        dataPresenter.setListener(this);
        initStatusLayout(statusRefreshLayout);
        View contentView = dataPresenter.getContentView();
        // Two separate checks: a CustomRecyclerView gets the recycler item listener, and an
        // adapter view gets the list click and long-click listeners.
        if(contentView instanceof CustomRecyclerView){
            ((CustomRecyclerView) contentView).setOnItemClickListener(this);
        }
        if(contentView instanceof AdapterView){
            ((AbsListView) contentView).setOnItemClickListener(this);
            ((AbsListView) contentView).setOnItemLongClickListener(this);
        }
    }

    public abstract T createDataPresenter(DataViewBean bean, StatusRefreshLayout statusRefreshLayout);

    public @Nullable 
    DataViewBean getDataBean() {
        DataViewBean bean;
        try {
            // A null arguments Bundle or an extra of another type throws here and ends as a null
            // bean instead of a crash.
            bean = (DataViewBean) getArguments().getSerializable("data");
        } catch (Exception ignore) {
            bean = null;
        }
        if (bean == null || !bean.isValid()) {
            return null;
        }
        return bean;
    }

    public @Nullable 
    T getDataPresenter() {
        return dataPresenter;
    }

    /**
     * you can overwrite this response
     */
    public void initStatusLayout(@NonNull TabContainer statusContainer) {
        statusContainer.addView("loading", StatePageView.createPage("loading", 0));
        statusContainer.addView("error", StatePageView.createPage("error", 0));
        statusContainer.addView("empty", StatePageView.createPage("empty", 0));
    }

    @Override
    public boolean isAsyncRestore() {
        return true;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> states) {
        if (dataPresenter == null) {
            return false;
        }
        // Whether state is kept follows the presenter's validate result for the map.
        return dataPresenter.validate(states);
    }

    @Override
    public void onStateMissing() {
        // There is no restorable state, so the presenter loads from the start.
        if(dataPresenter != null){
            dataPresenter.startLoading();
        }
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
        // Unlike the activity, an exception from apply is dropped without logging; the result is
        // still false.
        boolean suc = this.dataPresenter != null;
        if (suc) {
            try {
                dataPresenter.apply(states);
            } catch (Exception ignore) {
                suc = false;
            }
        }
        return suc;
    }

    @Override
    public void onDestroyView() {
        // Releasing in onDestroyView means the presenter never outlives the view it was built on.
        if (dataPresenter != null) {
            dataPresenter.release();
            dataPresenter = null;
        }
        super.onDestroyView();
    }


    // ------------------- user events ----------------------------

    @Override
    public void onItemClick(RecyclerView recyclerView, View child, RecyclerView.ViewHolder holder, int position, float x, float y) {

    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View child, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View child, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
