/*
 * StaggeredGridLayoutManager subtype adding no behaviour beyond the span count and orientation it
 * passes on.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 列表 cell 的瀑布流布局
 */
public class CellStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CellStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
