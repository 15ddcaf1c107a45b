/*
 * Builds a paged recycler screen in code: a CustomRecyclerView inside a StatusFrameLayout, fed by
 * a GodSimpleCellRecyclerAdapter. Subclasses configure the recycler, status layout and adapter
 * through the setup hooks and supply the data source; a RecyclerPager then ties these together.
 * State collection and restore go through the pager, which lives from createContentView until
 * onDestroyView.
 */
package cn.quavatro.core.app.extend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import app.list2.RecyclerPager;
import app.loader.PagedDataLoader;
import tabs.TabContainer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 包含状态布局的基础recycler页面组件
 */
public abstract class RecyclerLoaderFragment extends BaseFragment implements CustomRecyclerView.OnItemClickListener {

    /**
     * Assigned in createContentView and set to null in onDestroyView; restoreState treats null as
     * nothing to restore.
     */
    public RecyclerPager loader;

    @Override
    public boolean isAsyncRestore() {
        return true;
    }

    @Override
    public int getLayoutId() {
        // No layout resource; the view tree is built in createContentView instead.
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        StatusFrameLayout statusLayout = new StatusFrameLayout(getContext());
        CustomRecyclerView recyclerView = new CustomRecyclerView(getContext());
        // Fixed ids from R, so both views can be looked up by id.
        statusLayout.setId(R.id.statusLayout);
        recyclerView.setId(R.id.recycler);
        // -1 is MATCH_PARENT, so the recycler fills the status layout in both directions.
        statusLayout.addView(recyclerView, -1, -1);
        recyclerView.setOnItemClickListener(this);
        // The three setup hooks run before the pager is constructed, so the pager receives an
        // already configured recycler, adapter and status layout.
        setupRecycler(recyclerView, adapter);
        setupStatusLayout(statusLayout);
        setupAdapter(adapter);
        loader = new RecyclerPager<>(recyclerView, adapter, createDataSource(), statusLayout, getExtraItems());
        return statusLayout;
    }

    @Override
    public void initViews(View contentView) {

    }

    /**
     * The default of null passes no extra items to the pager.
     */
    public List getExtraItems() {
        return null;
    }

    public abstract PagedDataLoader createDataSource();

    public abstract void setupRecycler(RecyclerView recyclerView, GodSimpleCellRecyclerAdapter adapter);

    public abstract void setupStatusLayout(TabContainer statusLayout);

    public abstract void setupAdapter(GodSimpleCellRecyclerAdapter adapter);


    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int pos, float absX, float absY) {
        return false;
    }

    /******************************** 状态数据存储与恢复 ********************************/

    @Override
    public boolean collectState(Bundle state, HashMap<String, Serializable> cache) {
        // The pager's validate result is reported as whether the cache holds usable state.
        return loader.validate(cache);
    }

    @Override
    public boolean restoreState(Bundle state, HashMap<String, Serializable> cache) {
        // False when no pager exists or when applying the cache throws, so the caller learns the
        // restore did not take.
        boolean restored = loader != null;
        if (restored) {
            try {
                loader.apply(cache);
            } catch (Exception e) {
                restored = false;
            }
        }
        return restored;
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            // The pager is reset before the field is dropped, and only then does the base class
            // tear down the view.
            loader.reset();
            loader = null;
        }
        super.onDestroyView();
    }
}
