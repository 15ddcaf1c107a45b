/*
 * Checks how GodSimpleCellRecyclerAdapter picks a cell for each item by the data type each cell
 * declares as its generic argument. It also checks that state written by validate is taken back by
 * apply. The cells here create no views; only their data type matters.
 */
package cn.quavatro.core.widget.adapter.recycler;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemCellRecyclerAdapterTest {

    /**
     * Returns no holder and binds nothing, so cells can be registered and matched without
     * inflating views.
     */
    abstract static class TestCell<D> extends ItemCell<D, ItemCell.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, D data, int position) {
        }
    }

    static class TextCell extends TestCell<String> {
    }

    static class IntegerCell extends TestCell<Integer> {
    }

    static class NumberCell extends TestCell<Number> {
    }

    @Test
    public void eachItemGoesToTheFirstCellOfItsTypeAndTheRestToTheDefaultCell() {
        // Items of four types: String, Integer, Double and Boolean.
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(Arrays.asList("a", 1, 2.5, true));
        adapter.addCell(new TextCell());
        adapter.addCell(new IntegerCell());
        adapter.addCell(new NumberCell());
        // A second cell of a registered class is ignored.
        adapter.addCell(new TextCell());

        // Four cells: the default cell at 0 plus the three distinct ones added, with the duplicate
        // TextCell dropped.
        assertEquals(4, adapter.cells.size());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        // 2.5 is a Double, which no cell names, so it goes to NumberCell as a subtype of Number.
        assertEquals(3, adapter.getItemViewType(2));
        // Boolean matches no registered cell and gets the default view type 0.
        assertEquals(0, adapter.getItemViewType(3));
        // Cells take a full row unless they say otherwise.
        assertEquals(300, adapter.getSpanWeight(3));
    }

    @Test
    public void aCellRegisteredForASupertypeTakesItsSubtypesFirst() {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(Arrays.asList(1));
        adapter.addCell(new NumberCell());
        // IntegerCell is the exact match, but NumberCell was added first and takes the Integer
        // with type 1.
        adapter.addCell(new IntegerCell());

        assertEquals(1, adapter.getItemViewType(0));
    }

    @Test
    public void validateThenApplyOnTheSameAdapterKeepsItsItems() throws Exception {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(Arrays.asList("a", "b"));
        HashMap<String, Serializable> state = new HashMap<>();
        // validate writes the adapter's state into the map and apply reads it back into the same
        // adapter, leaving both items in place.
        adapter.validate(state);
        adapter.apply(state);

        assertEquals(2, adapter.getItemCount());
    }
}
