/*
 * Abstract base for simple menu screens. It builds a vertical list of menu buttons in code, filled
 * from the subclass's createItems. Taps are mapped back to the MenuItem at that position and
 * passed to onMenuItemSelected.
 */
package com.mh.shortx.ui.setting.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;


public abstract class MenusFragment extends BaseFragment implements CustomRecyclerView.OnItemClickListener {

    @Override
    public int getLayoutId() {
        // No layout resource; the view comes from createContentView instead.
        return 0;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        CustomRecyclerView recyclerView = new CustomRecyclerView(parent.getContext());
        recyclerView.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // createItems receives an empty list to fill, and the adapter copies whatever it returns;
        // null gives an empty menu.
        recyclerView.setAdapter(new MenusAdapter(createItems(new ArrayList<>())));
        return recyclerView;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder vh, int position, float x, float y) {
        // Taps only map to an item when the list's adapter is a MenusAdapter; other adapters are
        // ignored.
        if (parent.getAdapter() != null && parent.getAdapter() instanceof MenusAdapter) {
            onMenuItemSelected(((MenusAdapter) parent.getAdapter()).getItem(position));
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder vh, int position, float x, float y) {
        // Long presses are never consumed.
        return false;
    }


    public abstract List<MenuItem> createItems(List<MenuItem> items);

    public abstract void onMenuItemSelected(MenuItem menuItem);

}
