/*
 * Base screen that shows one data set described by a DataViewBean taken from the intent extra
 * "data". initViews checks the bean and has the subclass build a presenter over the layout's
 * StatusRefreshLayout. It then registers this screen as the presenter's listener, adds the
 * loading, error and empty status pages, and attaches item click listeners to the presenter's
 * content view. Saving and restoring run through the presenter: collectState asks it to validate
 * the state map, restoreState applies the map, and onStateMissing starts a fresh load. The
 * presenter is released on destroy, and the item callbacks do nothing until a subclass overrides
 * them.
 */
package cn.quavatro.dataview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import app.statepage.StatePageView;
import tabs.TabContainer;
import ui.holder.DataViewHolder;
import ui.holder.DataViewListener;

import log.Logger;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DataViewActivity<T extends DataViewHolder> extends BaseActivity implements DataViewListener, CustomRecyclerView.OnRecyclerItemListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Null until initViews builds it from a valid bean, and null again after onDestroy, so the
     * state and destroy callbacks check it first.
     */
    public T dataPresenter = null;

    @Override
    public boolean isAsyncRestore() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_data_view_container;
    }

    @Override
    public void initViews() {
        DataViewBean bean = getDataBean();
        StatusRefreshLayout statusRefreshLayout = findViewById(R.id.statusRefreshLayout);
        // Without a bean the screen shows a short error toast and closes; returning here keeps the
        // presenter null.
        if (bean == null) {
            Toast.makeText(getApplicationContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The title is changed only when the bean has a non-empty name.
        if(!TextUtils.isEmpty(bean.getName()))setTitle(bean.getName());
        dataPresenter = createDataPresenter(bean, statusRefreshLayout);
        dataPresenter.setListener(this);
        initStatusLayout(statusRefreshLayout);
        View contentView = dataPresenter.getContentView();
        // Only a CustomRecyclerView or an adapter view gets item listeners; any other content view
        // gets none from here.
        if(contentView instanceof CustomRecyclerView){
            ((CustomRecyclerView) contentView).setOnItemClickListener(this);
        }
        if(contentView instanceof AdapterView){
            ((AbsListView) contentView).setOnItemClickListener(this);
            ((AbsListView) contentView).setOnItemLongClickListener(this);
        }
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> states) {
        // With no presenter there is nothing to save, which is reported as false.
        if(dataPresenter == null){
            return false;
        }
        return dataPresenter.validate(states);
    }

    @Override
    public void onStateMissing() {
        if(dataPresenter != null){
            dataPresenter.startLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Released before the superclass teardown and then cleared, so a later state callback
        // finds null and does no work.
        if (dataPresenter != null) {
            dataPresenter.release();
            dataPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        DataViewBean bean = getDataBean();
        return bean != null && bean.isValid();
    }

    public abstract T createDataPresenter(DataViewBean bean, StatusRefreshLayout statusRefreshLayout);

    public @Nullable 
    DataViewBean getDataBean() {
        DataViewBean bean = null;
        // Any failure reading or casting the extra, such as a Serializable of another type raising
        // ClassCastException, is swallowed and treated as no bean.
        try {
            bean = (DataViewBean) getIntent().getSerializableExtra("data");
        } catch (Exception ignore) {
        }
        // Invalid beans are turned into null, so callers only ever receive a valid bean or null.
        if (bean == null || !bean.isValid()) {
            return null;
        }
        return bean;
    }

    /**
     * you can overwrite this response
     */
    public void initStatusLayout(@NonNull TabContainer statusContainer) {
        statusContainer.addView("loading", StatePageView.createPage("loading", 0));
        statusContainer.addView("error", StatePageView.createPage("error", 0));
        statusContainer.addView("empty", StatePageView.createPage("empty", 0));
    }

    public @Nullable 
    T getDataPresenter() {
        return dataPresenter;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
        // Fails when there is no presenter; an exception from apply is logged and reported as
        // failure rather than thrown.
        boolean done = this.dataPresenter != null;
        if(done){
            try {
                dataPresenter.apply(states);
            }catch (Exception e){
                Logger.error("onRestoreInstanceStateData", e);
                done = false;
            }
        }
        return done;
    }

    // ------------------- user events ----------------------------

    @Override
    public void onItemClick(RecyclerView recyclerView, View child, RecyclerView.ViewHolder holder, int position, float x, float y) {

    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View child, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View child, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }
}
