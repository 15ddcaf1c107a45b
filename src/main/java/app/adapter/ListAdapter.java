/*
 * Cell adapter backed by its own ArrayList of items, using positions as item ids. Saved state
 * round-trips a copy of that list under one key.
 */
package app.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ListAdapter extends CellAdapter{
    public final ArrayList items;

    public ListAdapter() {
        this(null);
    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach the adapter;
     * null or empty input leaves the adapter empty.
     */
    public ListAdapter(List items) {
        this.items = new ArrayList();
        if(items != null && items.size() > 0){
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public boolean validate(HashMap<String, Serializable> data) {
        // Stores a copy of the list under this key; apply reads the same key back.
        data.put("god_simple_recycler_adapter_data",new ArrayList(this.items));
        return super.validate(data);
    }

    @Override
    public void apply(HashMap<String, Serializable> data) throws Exception {
        this.items.clear();
        // Replaces the items with the saved list, then the parent's apply refreshes the view. If
        // the key is missing, addAll throws, and apply passes the exception on.
        this.items.addAll((Collection)data.get("god_simple_recycler_adapter_data"));
        super.apply(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // A negative position gives null, while a position past the end throws.
        if(i < 0) return null;
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the live list, so callers who change it must call notifyDataSetChanged themselves.
     */
    public List getItems(){
        return items;
    }


}
