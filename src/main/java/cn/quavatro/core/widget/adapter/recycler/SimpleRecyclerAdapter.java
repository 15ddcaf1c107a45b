/*
 * Base adapter that keeps items in an ArrayList and pairs each list change with the matching
 * RecyclerView notify call, leaving holder creation and binding to subclasses. The inherited
 * setItem, insertItem and removeItem always notify. addItem, addItems, clearItems, removeItemAt
 * and setItemAt let the caller skip notification. A LayoutInflater is created on first use and
 * cached.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimpleRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerDataAdapter<VH, T> {

    public LayoutInflater inflater = null;
    /**
     * Exposed directly and returned by getItems, so changes made to it without a notify call leave
     * RecyclerView out of sync.
     */
    public final List<T> items = new ArrayList<>();

    public SimpleRecyclerAdapter() {
        super();
        setStateRestorationPolicy(StateRestorationPolicy.PREVENT_WHEN_EMPTY);
    }

    @Override
    public void setItem(int position, T value) {
        setItemAt(position, value, true);
    }

    @Override
    public void insertItem(int position, T value) {
        items.add(position, value);
        notifyItemInserted(position);
    }

    @Override
    public void removeItem(int position) {
        removeItemAt(position, true);
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 添加一个数据，然后进行notify
     *
     * @param item 数据
     * @param notify 否执行notify
     */
    public void addItem(T item, boolean notify) {
        // Null items are skipped here, unlike insertItem, which adds whatever it is given.
        if (item == null) return;
        items.add(item);
        if (notify) notifyItemInserted(items.size() - 1);
    }

    /**
     * 批量添加数据
     *
     * @param values 数据列表
     * @param notify 否执行notify
     */
    public void addItems(Collection<? extends T> values, boolean notify) {
        if (values == null || values.size() < 1) return;
        final int oldSize = items.size();
        items.addAll(values);
        // The reported range starts at the old size: with 3 items and 2 added, positions 3 and 4
        // are reported inserted.
        if (notify) notifyItemRangeInserted(oldSize, values.size());
    }


    /**
     * 清除现有的数据
     *
     * @param notify 是否执行notify
     */
    public void clearItems(boolean notify) {
        items.clear();
        if (notify) notifyDataSetChanged();
    }

    /**
     * 重制展示数据
     */
    public void clearAll() {
        // Drops items and the cached inflater without notifying. The next getInflater call then
        // builds a new inflater from the given view's context.
        items.clear();
        inflater = null;
    }

    /**
     * 获取当前展示的数据列表
     *
     * @return 数据列表对象
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 创建或者获取一个布局加载器
     *
     * @param parent 视图容器
     * @return 布局加载器
     */
    public LayoutInflater getInflater(View parent) {
        // The inflater comes from the first parent passed in and is reused for later parents until
        // clearAll resets it.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        return inflater;
    }

    /**
     * 移除一个位置的数据
     *
     * @param position 位置
     * @param notify 是否执行notify
     */
    public void removeItemAt(int position, boolean notify) {
        // position is an int, so List.remove(int) removes by index rather than by value.
        items.remove(position);
        if (notify) notifyItemRemoved(position);
    }

    /**
     * 重制数据
     *
     * @param values 数据列表
     */
    public void setItems(Collection<? extends T> values) {
        // Replaces the contents in place, keeping the same list object, and redraws all rows.
        items.clear();
        items.addAll(values);
        notifyDataSetChanged();
    }

    /**
     * 修改一个数据，然后进行notify
     *
     * @param position 位置
     * @param item 数据值
     * @param notify 是否执行notify
     */
    public void setItemAt(int position, T item, boolean notify) {
        items.set(position, item);
        if (notify) notifyItemChanged(position);
    }

}
