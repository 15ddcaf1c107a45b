/*
 * Shows posters in a two-column staggered grid that is built in code instead of inflated from a
 * layout. Items arrive through setData, are saved by collectState while the list is non-empty, and
 * are put back by restoreState. Tapping inside an item's favor view flips its selected look at
 * once and saves or removes a CacheDatabase record on a background thread through updateFavor.
 * Tapping anywhere else opens PosterFillterEditerFragment with the poster's PosterSource.
 */
package com.mh.shortx.module.drawing.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;

import com.mh.shortx.module.drawing.FragmentContainerActivity;
import com.mh.shortx.module.drawing.adapter.PosterDataRecyclerAdapter;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.module.drawing.bean.PosterSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.core.AppExecutors;
import app.core.BundleBuilder;
import app.core.ObjectStore;

import app.platform.ClickGuard;

import app.util.ActivityLauncher;
import app.util.AppUtils;

import app.user.UserManager;

import app.local.db.CacheDatabase;

public class PosterDataFragment extends BaseFragment
        implements CustomRecyclerView.OnItemClickListener {

    public final PosterDataRecyclerAdapter adapter;

    public PosterDataFragment() {
        this.adapter = new PosterDataRecyclerAdapter();
    }

    /**
     * Adding saves the whole bean while removing passes only its id; both use the current user's
     * uid and the same 0 argument, so the two calls must match for a toggle to undo itself.
     */
    public static void updateFavor(boolean add, PosterBean data){
        if(add){
            CacheDatabase.getInstance().savePosterRecord(UserManager.getInstance().getUid() , 0, data, 0);
        } else {
            CacheDatabase.getInstance().removePosterRecord(UserManager.getInstance().getUid() , 0, data.getId());
        }
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because the content view comes from createContentView.
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group) {
        CustomRecyclerView recyclerView = new CustomRecyclerView(getContext());
        setupRecycler(recyclerView);
        return recyclerView;
    }

    @Override
    public void initViews(View root) {
    }

    public void goBack() {
        ComponentActivity component = getActivity();
        if (component != null) {
            component.onBackPressed();
        }
    }

    public void setupRecycler(CustomRecyclerView recyclerView) {
        // The 6dp padding surrounds the grid, and setClipToPadding(false) lets items scroll
        // through that padding instead of being cut off at it.
        int space = AppUtils.dpToPx(6);
        CellStaggeredGridLayoutManager layoutManager = new CellStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setPadding(space, space, space, space);
        recyclerView.setClipToPadding(false);
    }

    public void setData(List<PosterBean> data){
        // A null list is ignored and keeps the current items; an empty list is passed to the
        // adapter.
        if(data != null) {
            adapter.setItems(data);
        }
    }

    @Override
    public boolean collectState(Bundle arguments, HashMap<String, Serializable> state) {
        if(adapter.getItemCount() > 0){
            // Saved only when the adapter has items; the cast requires the adapter's list to be
            // Serializable.
            state.put("_data", (Serializable) adapter.getItems());
            return true;
        }
        return false;
    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public boolean restoreState(Bundle arguments, HashMap<String, Serializable> state) {
        try {
            List<PosterBean> source = (List<PosterBean>) state.get("_data");
            // A missing or empty saved list leaves the adapter untouched, and a failed cast is
            // swallowed.
            if(source != null && source.size() > 0){
                adapter.setItems(source);
            }
        } catch (Exception ignore){
        }
        return false;
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemOrHeader, RecyclerView.ViewHolder viewHolder, int position, float viewX, float viewY) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemOrHeader, RecyclerView.ViewHolder viewHolder, int position, float viewX, float viewY) {
        // Rapid repeated taps are dropped before the item is looked up.
        if(ObjectStore.getByType(ClickGuard.class).isFastClick()){
            return;
        }
        PosterBean item = adapter.getItem(position);
        if(item != null) {
            // The tap point is hit-tested against the favor view, and only for holders from
            // PosterDataRecyclerAdapter; taps outside it open the editor.
            if(viewHolder instanceof PosterDataRecyclerAdapter.ViewHolder
                    && ObjectStore.getByType(ClickGuard.class).isPointInView(((PosterDataRecyclerAdapter.ViewHolder)viewHolder).favorView, viewX, viewY)){
                PosterDataRecyclerAdapter.ViewHolder holder = (PosterDataRecyclerAdapter.ViewHolder) viewHolder;
                // The new state is the inverse of the view's selected flag and is shown right
                // away, before the database write.
                boolean favor = !holder.favorView.isSelected();
                holder.setFavorStatus(favor);
                // The record write runs off the main thread, and the new state is captured for it.
                AppExecutors.getInstance().runBackground(()->{
                    updateFavor(favor, item);
                });
            } else {
                Context context = getContext();
                // The poster travels under the "source" key as a PosterSource, the same key and
                // type the template dialog puts in its result.
                ActivityLauncher.startActivity(context, FragmentContainerActivity.createIntent(
                        context,
                        PosterFillterEditerFragment.class,
                        new BundleBuilder().putSerializable("source", PosterSource.source_by_poster(item))
                                .getBundle()));
            }
        }
    }
}
