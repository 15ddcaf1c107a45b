/*
 * Adapter for list views that draws each item with one of its registered cells, using the cell's
 * index in cells as the view type. The constructor registers DefaultCell at index 0, which handles
 * any item no later cell claims. Subclasses supply the items through getCount and getItem. The
 * state-save hooks accept any data and only refresh the list.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quavatro.core.widget.adapter.cell.DefaultCell;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import cell.CellFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import statesave.StateCallback;

public abstract class CellAdapter extends BaseAdapter implements StateCallback {
    public final List<ItemCell> cells = new ArrayList<>();
    public CellAdapter(){
        addCellByClass(DefaultCell.class);
    }

    public void addCellByIndex(int index){
        ItemCell cell = CellFactory.getInstance().createCell(index);
        addCell(cell);
    }

    @Override
    public boolean validate(HashMap<String, Serializable> data) {
        return true;
    }

    @Override
    public void apply(HashMap<String, Serializable> data) throws Exception {
        notifyDataSetChanged();
    }

    /**
     * Keeps at most one cell per class: a cell whose class name is already registered is dropped,
     * so registering twice adds no view type. Null cells are ignored.
     */
    public void addCell(ItemCell cell){
        if(cell == null) return;
        for (ItemCell itemCell:cells) {
            if(itemCell.getClass().getName().equals(cell.getClass().getName())){
                return;
            }
        }
        cells.add(cell);
    }

    public void addCellByClass(Class cls){
        addCell(CellFactory.getInstance().newCell(cls));
    }



    @Override
    public int getItemViewType(int position) {
        int count = getViewTypeCount();
        final Object item = getItem(position);
        // type 0 is the default cell; later cells are matched by model
        for (int i = 1; i < count; i++) {
            ItemCell cell = cells.get(i);
            if(cell != null && cell.isModelView(item)) return i;
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final int type = this.getItemViewType(i);
        final ItemCell cell = cells.get(type);
        ItemCell.ViewHolder h;
        // A recycled view carries its holder in the tag. The list hands back only views of the
        // same type, so that holder belongs to this cell.
        if(view == null){
            h = cell.onCreateViewHolder(viewGroup);
            view = h.itemView;
            view.setTag(h);
        }
        else {
            h = (ItemCell.ViewHolder) view.getTag();
        }
        cell.getView(h,getItem(i),i);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return cells.size();
    }

    /**
     * This also removes DefaultCell, so a cell must be added again before getView runs.
     */
    public void clearCells(){
        cells.clear();
    }
}
