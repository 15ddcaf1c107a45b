/*
 * Recycler adapter backed by one flat list of Serializable items, in which adapter position and
 * list index are the same. The add, insert, replace and remove methods change the list and, when
 * asked, send the matching notify call for the affected rows. validate and apply copy the list
 * into a shared state cache and restore it from there.
 */
package cn.quavatro.core.widget.adapter.recycler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 简单单项列表适配器
 */
public class GodSimpleCellRecyclerAdapter extends ItemCellRecyclerAdapter<Serializable> {

    /**
     * 本地数据集合
     */
    public final ArrayList<Serializable> items = new ArrayList<>();

    /**
     * Delegates with null, which leaves the list empty.
     */
    public GodSimpleCellRecyclerAdapter() {
        this(null);
    }

    public GodSimpleCellRecyclerAdapter(Collection data) {
        // Null or empty data leaves the list empty.
        if (data != null && data.size() > 0) {
            items.clear();
            items.addAll(data);
        }
    }

    public List getItems() {
        return items;
    }

    @Override
    public Serializable getItem(int index) {
        // Negative indexes return null, while indexes at or past the size still throw from
        // ArrayList.get.
        if (index < 0) return null;

        return items.get(index);
    }

    @Override
    public void removeItem(int index) {
        this.removeItem(index, true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(Object item, boolean refresh) {
        // Items that are null or not Serializable are ignored silently; the notified position is
        // the new last index.
        if (item != null && item instanceof Serializable) {
            items.add((Serializable) item);
            if (refresh) {
                this.notifyItemInserted(items.size() - 1);
            }
        }
    }

    @Override
    public void insertItem(int position, Serializable item) {
        if (item == null) return;

        // A position equal to the count is treated as an append, which always notifies.
        if (position < 0 || position >= this.getItemCount()) {
            this.addItem(item, true);
        } else {
            items.add(position, item);
            this.notifyItemInserted(position);
        }
    }

    @Override
    public void setItem(int position, Serializable item) {
        this.replaceItem(position, item, true);
    }

    public void replaceItem(int position, Object item, boolean refresh) {
        // Values that are not Serializable are ignored; the position must lie within the list.
        if (item != null && item instanceof Serializable) {
            items.set(position, (Serializable) item);
            if (refresh) {
                this.notifyItemChanged(position);
            }
        }
    }

    public void addAllItems(Collection items, boolean refresh) {
        if (items == null || items.size() < 1) return;
        final int beforeSize = this.items.size();
        this.items.addAll(items);
        if (refresh) {
            // Notifies from the old size, so 3 existing items plus 2 new ones give
            // notifyItemRangeInserted(3, 2).
            this.notifyItemRangeInserted(beforeSize, items.size());
        }
    }

    public void removeItem(int position, boolean refresh) {
        // The int argument selects the remove-by-index overload, so this removes by position, not
        // by equality.
        this.items.remove(position);
        if (refresh) {
            this.notifyItemRemoved(position);
        }
    }

    public void clearItems(boolean refresh) {
        this.items.clear();
        if (refresh) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean validate(HashMap<String, Serializable> stateCache) {
        // Stores a copy of the list under this key; apply reads it back from the same key.
        stateCache.put("god_simple_recycler_adapter_data", new ArrayList<>(this.items));
        return super.validate(stateCache);
    }

    @Override
    public void apply(HashMap<String, Serializable> stateCache) throws Exception {
        // Replaces rather than merges, so the restored list is exactly the cached copy.
        this.items.clear();
        this.items.addAll((Collection) stateCache.get("god_simple_recycler_adapter_data"));
        super.apply(stateCache);
    }
}
