/*
 * Fallback cell whose data type is Object, so isModelView is true for any non-null item. Its view
 * fills the width at zero height, so the item takes no space.
 */
package cn.quavatro.core.widget.adapter.cell;

import android.view.View;
import android.view.ViewGroup;

/**
 * 没有其它 cell 接受的数据由它展示：一个不占空间的空视图
 */
public class DefaultCell extends ItemCell<Object, ItemCell.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new ViewHolder(view);
    }

    /**
     * Nothing is bound; the data is ignored.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, Object data, int position) {
    }
}
