/*
 * Checks that SimpleSelectRecyclerAdapter keeps its selection in step with the item list:
 * positions shift when a row is removed, and replacing or clearing the items drops the selection.
 */
package cn.quavatro.core.widget.adapter.recycler;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleSelectRecyclerAdapterTest {

    static class TextAdapter extends SimpleSelectRecyclerAdapter<String, RecyclerView.ViewHolder> {
        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, String item, int position, boolean selectMode, boolean selected) {
        }
    }

    @Test
    public void theSelectionFollowsItsRowsWhenTheListChanges() {
        TextAdapter adapter = new TextAdapter();
        adapter.setItems(Arrays.asList("a", "b", "c", "d"));
        adapter.setSelectMode(true);
        adapter.setSelected(1, true);
        adapter.setSelected(3, true);

        // Removing row 1 drops its selection, and the selected "d" moves from position 3 up to 2.
        adapter.removeItem(1);
        assertEquals(Arrays.asList(2), adapter.getSelectedPositions());

        // A new list starts with nothing selected.
        adapter.setItems(Arrays.asList("f"));
        assertEquals(0, adapter.getSelectedCount());
        adapter.selectAll();
        // clearItems(true) also empties the selection made by selectAll.
        adapter.clearItems(true);
        assertEquals(0, adapter.getSelectedCount());
    }
}
