/*
 * LinearLayoutManager subtype with the same constructors and no changed behaviour. The
 * one-argument form lays out vertically, not reversed.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 列表 cell 的线性布局
 */
public class CellLinearLayoutManager extends LinearLayoutManager {

    public CellLinearLayoutManager(Context context) {
        super(context);
    }

    public CellLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
