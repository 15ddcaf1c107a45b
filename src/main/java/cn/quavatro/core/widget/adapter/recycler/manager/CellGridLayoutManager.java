/*
 * GridLayoutManager whose span sizes come from an ItemCellRecyclerAdapter's cell weights, scaled
 * so a weight of 300 fills a full row. The lookup holds the adapter weakly. Two layout callbacks
 * catch specific exceptions from the base class instead of letting them propagate.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.ItemCellRecyclerAdapter;

import java.lang.ref.WeakReference;

public class CellGridLayoutManager extends GridLayoutManager {

    public CellGridLayoutManager(Context context, int spanCount, ItemCellRecyclerAdapter cellRecyclerAdapter) {
        super(context, spanCount);
        setSpanSizeLookup(new GodSpanSizeLookup(cellRecyclerAdapter, spanCount));
    }

    public static class GodSpanSizeLookup extends SpanSizeLookup {
        public final WeakReference<ItemCellRecyclerAdapter> adapterRef;
        public final int spanCount;

        public GodSpanSizeLookup(ItemCellRecyclerAdapter adapter, int spanCount) {
            // The weak reference keeps the lookup from holding the adapter alive. Once the adapter
            // is gone, every item spans the full row.
            adapterRef = new WeakReference<>(adapter);
            this.spanCount = spanCount;
        }

        @Override
        public int getSpanSize(int position) {
            // cell weights are expressed in units of 300 per full row
            ItemCellRecyclerAdapter adapter = adapterRef == null ? null : adapterRef.get();
            // Integer division rounds down: weight 100 on a 4-span grid gives 400 / 300 = 1 span,
            // and weight 300 gives all 4.
            return adapter == null ? spanCount : adapter.getSpanWeight(position) * spanCount / 300;
        }
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            // An IllegalArgumentException while collecting prefetch positions skips that prefetch
            // pass.
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (IllegalArgumentException ignored) {
        }
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException during layout is printed, and the pass ends without
            // rethrowing.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

}
