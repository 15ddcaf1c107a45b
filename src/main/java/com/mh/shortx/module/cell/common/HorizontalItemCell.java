/*
 * Base for cells that show a bean's items in a horizontal nested list. A subclass registers the
 * nested cell types in onInitRecyclerAdapter. Bind creates the nested adapter the first time for
 * each holder, then replaces its "datas" group with the bean's items and refreshes it. Item clicks
 * come back through the listener methods, which do nothing unless a subclass overrides them.
 */
package com.mh.shortx.module.cell.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.BaseHorizontalBean;

import java.util.List;

public abstract class HorizontalItemCell<T extends BaseHorizontalBean, VH extends HorizontalItemCell.ViewHolder> extends ItemCell<T, VH> implements CustomRecyclerView.OnItemClickListener {
    public static class ViewHolder extends ItemCell.ViewHolder{
        protected CustomRecyclerView recycler;
        public ViewHolder(final View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.recyclerView);
            // The nested list's own size does not depend on its contents, so a content change does
            // not make it measure itself again.
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL,false));
        }
    }
    /**
     * One field serves each cell instance and keeps only the latest key. When binds alternate
     * between holders, each of them rebuilds.
     */
    private String mLastViewKey;

    /**
     * A null bean yields a null list, which is passed on to setGroup as it is.
     */
    public List getContnetItems(T bean) {
        return bean == null?null:bean.getItems();
    }
    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        HorizontalItemCell.ViewHolder holder = new ViewHolder(HorizontalItemCell.ViewHolder.inflate(parent, R.layout.cell_item_horizontal_view));
        holder.recycler.setOnItemClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, T data, int position) {
        GodCellRecyclerAdapter adapter = (GodCellRecyclerAdapter)holder.recycler.getAdapter();
        // The key is the adapter's string form plus position and the holder's and bound data's
        // identities, such as "Adapter@1a2b_3_4c5d_5e6f7a". Binding the same key again is skipped,
        // so only a repeat bind of the same data into the same holder at that position is ignored.
        String key = holder.getBindingAdapter()+"_"+position+"_"+System.identityHashCode(holder)+"_"+System.identityHashCode(data);
        // A skip needs an adapter that already exists, so the first bind of a holder always builds
        // its list.
        if(adapter != null && key.equals(mLastViewKey)){
            return;
        }
        mLastViewKey = key;
        if(adapter == null){
            adapter = new GodCellRecyclerAdapter();
            // The subclass registers its cells before the adapter is attached to the list.
            onInitRecyclerAdapter(adapter);
            holder.recycler.setAdapter(adapter);
        }
        // Old items are cleared before the new group is set, so rows from the bean this holder
        // showed before don't remain, and a single full notify then redraws the list.
        adapter.clearAll(false);
        adapter.setGroup("datas",getContnetItems(data));
        adapter.notifyDataSetChanged();
    }

    public abstract void onInitRecyclerAdapter(GodCellRecyclerAdapter adapter);

    @Override
    public void onItemClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {

    }

    @Override
    public boolean onLongClick(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }
}
