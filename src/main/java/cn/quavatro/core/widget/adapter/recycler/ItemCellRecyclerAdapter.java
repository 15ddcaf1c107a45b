/*
 * Adapts a list of items to RecyclerView rows by delegating to a registry of ItemCell objects. A
 * cell's index in cells is its view type, chosen as the first cell after index 0 whose isModelView
 * accepts the item, with index 0 as the fallback. onCreateViewHolder asks that cell for a holder,
 * and onBindViewHolder repeats the same scan so the cell can fill it. Cells also supply span
 * weights for grid layouts. The checkSpan flag, saved and restored through validate and apply,
 * makes holders marked span-full stretch across a staggered grid.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.widget.adapter.cell.DefaultCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cell.CellFactory;
import statesave.StateCallback;

public abstract class ItemCellRecyclerAdapter<T> extends RecyclerDataAdapter<ItemCell.ViewHolder, T> implements StateCallback {

    /**
     * A cell's index in this list is the view type handed to RecyclerView, so reordering the list
     * changes which cell serves an existing view type.
     */
    public final List<ItemCell> cells = new ArrayList<>();
    public boolean checkSpan = false;

    public ItemCellRecyclerAdapter() {
        super();
        // Registered before anything else so DefaultCell lands at index 0, the fallback slot,
        // provided the factory yields an instance.
        addCellByClass(DefaultCell.class);
        // RecyclerView holds back restoring scroll state until the adapter has items.
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    @Override
    public boolean validate(HashMap<String, Serializable> message) {
        // Stores checkSpan under a fixed key so apply can read the same entry back.
        message.put("god_recycler_adapter_check_span", checkSpan);
        return true;
    }

    @Override
    public void apply(HashMap<String, Serializable> message) throws Exception {
        // Reads back the flag written by validate, then rebinds every row so the restored setting
        // takes effect.
        checkSpan = (Boolean) message.get("god_recycler_adapter_check_span");
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // index 0 is the fallback cell, so matching starts at 1
        int cellsSize = cells.size();
        T item = getItem(position);
        for (int i = 1; i < cellsSize; i++) {
            ItemCell cell = cells.get(i);
            if (cell != null && cell.isModelView(item)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 通过索引注册一个新的cell
     *
     * @param cellIndex 索引号
     */
    public void addCellByIndex(int cellIndex) {
        addCell(CellFactory.getInstance().createCell(cellIndex));
    }

    /**
     * 注册一个cell实例
     *
     * @param cell 实例
     */
    public void addCell(ItemCell cell) {
        // A null from the factory is dropped, leaving no gap in the view-type indexes.
        if (cell == null) return;

        for (ItemCell item : cells) {
            // Duplicates are detected by class name, so a second instance of an already registered
            // cell class is ignored and existing view-type indexes stay the same.
            if (item.getClass().getName().equals(cell.getClass().getName())) return;
        }
        cells.add(cell);
    }

    /**
     * 注册一个cell的类
     *
     * @param cellClazz 类型
     */
    public void addCellByClass(Class cellClazz) {
        addCell(CellFactory.getInstance().newCell(cellClazz));
    }

    /**
     * 清理子Cell列表
     */
    public void clearCells() {
        // Each cell gets clear() before the list is emptied. The fallback at index 0 is removed
        // too, so cells have to be registered again before items are shown.
        for (ItemCell cell : cells) {
            if (cell != null) {
                cell.clear();
            }
        }
        cells.clear();
    }

    /**
     * 获取指定类型实例
     *
     * @param clazz 类型
     * @return 一个实例
     */
    @SuppressWarnings("unchecked")
    public <T extends ItemCell> T findCell(Class<T> clazz) {
        if (clazz == null) return null;

        T cell;
        for (ItemCell item : cells) {
            cell = (T) item;
            // Matches the exact runtime class only, so an instance of a subclass of clazz is not
            // returned.
            if (clazz.equals(item.getClass())) return cell;
        }
        return null;
    }

    /**
     * 获取一个视图的占位权重
     *
     * @param position 位置索引
     * @return 权重值
     */
    public int getSpanWeight(int position) {
        // The weight comes from the same cell getItemViewType picked, and a null entry counts as
        // weight 1. CellGridLayoutManager turns it into spans as weight times spanCount divided by
        // 300, so weight 150 on a 4-span grid takes 2 spans.
        ItemCell cell = cells.get(getItemViewType(position));
        return cell == null ? 1 : cell.getSpanCountWeight();
    }

    public boolean isCheckSpan() {
        return checkSpan;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemCell.ViewHolder holder, int position) {
        int cellsSize = cells.size();
        T item = getItem(position);
        // Repeats the getItemViewType scan so the cell that created this holder also binds it, as
        // long as isModelView gives the same answer for the item.
        for (int i = 1; i < cellsSize; i++) {
            ItemCell cell = cells.get(i);
            if (cell != null && cell.isModelView(item)) {
                cell.getView(holder, item, position);
                return;
            }
        }

        // No specific cell matched, so the fallback at index 0 binds the row.
        ItemCell cell = cells.get(0);
        if (cell != null) {
            cell.getView(holder, item, position);
        }
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index into cells, as returned by getItemViewType.
        return cells.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onViewAttachedToWindow(ItemCell.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Full span is applied only when checkSpan is on, the holder asks for it, and the row's
        // params belong to a StaggeredGridLayoutManager. Other layout params are left alone.
        if (checkSpan && holder.isSpanFull()) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
        if (holder != null) {
            // Each attached() call here is paired with a detached() call in
            // onViewDetachedFromWindow.
            holder.attached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ItemCell.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder != null) {
            holder.detached();
        }
    }


    /**
     * 检查span，当瀑布流形式时启用改选项，使isSpanFull的cell撑满整个展示空间
     *
     * @param checkSpan 默认为false
     */
    public void setCheckSpan(boolean checkSpan) {
        this.checkSpan = checkSpan;
    }
}
