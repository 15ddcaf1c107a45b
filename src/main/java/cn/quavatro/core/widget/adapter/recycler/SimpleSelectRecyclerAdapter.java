/*
 * Adds multi-selection to SimpleRecyclerAdapter by recording selected row positions and passing
 * each row's state to subclasses through bindItem. Selection only counts while selectMode is on.
 * Otherwise isSelected reads false and getSelectedCount reads 0, even if positions remain
 * recorded. The data-changing overrides keep recorded positions in step with the list: they clear
 * them when the list is replaced or emptied, and shift them when a row is removed.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SimpleSelectRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends SimpleRecyclerAdapter<T, VH> {

    /**
     * Holds positions, not items. Entries are shifted when an item is removed through the adapter
     * and cleared when the list is replaced or cleared; an insert does not shift them.
     */
    public final ArrayList<Integer> selectedPositions = new ArrayList<>();
    public boolean selectMode = false;

    /**
     * 设置当前是否允许被选中
     *
     * @param selectMode 状态
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) return;
        this.selectMode = selectMode;
        // Turning select mode on starts from an empty selection. Turning it off leaves the
        // positions in place, where getSelectedPositions still returns them.
        if (selectMode) selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public void clearAll() {
        selectedPositions.clear();
        super.clearAll();
    }

    @Override
    public void clearItems(boolean notify) {
        selectedPositions.clear();
        super.clearItems(notify);
    }

    @Override
    public void setItems(Collection<? extends T> values) {
        selectedPositions.clear();
        super.setItems(values);
    }

    @Override
    public void removeItemAt(int position, boolean notify) {
        super.removeItemAt(position, notify);
        // Casting to Integer selects List.remove(Object), so the removed row's entry is dropped by
        // value rather than by index.
        selectedPositions.remove((Integer) position);
        // Positions above the removed row move down by one: selections [1, 4, 6] become [1, 5]
        // after row 4 is removed.
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i) > position) selectedPositions.set(i, selectedPositions.get(i) - 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        boolean selected = isSelected(position);
        // The itemView's selected flag is written only in select mode. Otherwise the subclass
        // receives selectMode false and decides what to show.
        if (selectMode) holder.itemView.setSelected(selected);
        bindItem(holder, getItem(position), position, selectMode, selected);
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    public abstract void bindItem(@NonNull VH holder, T item, int position, boolean selectMode, boolean selected);

    /**
     * 取消全部的选择
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取选中数量
     *
     * @return 选中数量
     */
    public int getSelectedCount() {
        return selectMode ? selectedPositions.size() : 0;
    }

    /**
     * 获取选中的位置列表
     *
     * @return 索引集合
     */
    public List<Integer> getSelectedPositions() {
        // Sorts the live list in place and returns it, so callers see ascending order, and any
        // change they make alters the selection.
        Collections.sort(selectedPositions);
        return selectedPositions;
    }

    /**
     * 查询是否指定位置被选中
     *
     * @param position 位置
     * @return 状态
     */
    public boolean isSelected(int position) {
        // indexOf scans the list, so the check is linear in the number of selections.
        return selectMode && selectedPositions.indexOf(position) >= 0;
    }


    /**
     * 获取当前的选择模式
     *
     * @return 状态
     */
    public boolean isSelectMode() {
        return selectMode;
    }


    /**
     * 选择所有的
     */
    public void selectAll() {
        // Fills positions 0 to count minus one whether or not select mode is on.
        selectedPositions.clear();
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    /**
     * 修改一个位置的选中状态
     *
     * @param position 位置
     * @param selected 选中
     */
    public void setSelected(int position, boolean selected) {
        // Passes toggle as false, so the selection changes without any notify call.
        updateSelection(position, selected, false);
    }


    /**
     * 更新选中状态
     *
     * @param position 位置
     * @param selected 状态
     * @param toggle 是否执行notify
     */
    public void updateSelection(int position, boolean selected, boolean toggle) {
        // Three cases apply. Selecting an unselected row appends it, deselecting a selected row
        // removes it, and any other request returns unchanged. toggle decides whether the changed
        // row is notified.
        if ((!selected || isSelected(position))) {
            if (selected || !isSelected(position)) return;
            else {
                selectedPositions.remove((Integer) position);
                if (toggle) notifyItemChanged(position);
            }
        } else {
            selectedPositions.add(position);
            if (toggle) notifyItemChanged(position);
        }
    }
}
