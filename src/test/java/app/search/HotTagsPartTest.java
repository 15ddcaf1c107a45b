/*
 * Tests the search history part that lists saved keywords in a ListView. setUp builds an activity
 * whose content is a list carrying the listView id, and tearDown releases the config manager and
 * object store after each test. History is read from the search_history_tags key, shown newest
 * first and capped at nineteen entries, and a repeated keyword moves to the top. The listener
 * records only selected keywords, which is how a row click is checked.
 */
package app.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mh.shortx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.core.ConfigManager;
import app.core.ObjectStore;
import app.search.listener.SearchListener;

@RunWith(RobolectricTestRunner.class)
public class HotTagsPartTest {

    /**
     * Keywords passed to onKeywordSelected, in the order they arrive.
     */
    final List<String> selected = new ArrayList<>();

    final SearchListener listener = new SearchListener() {
        @Override
        public void onInputChanged(String text) {
        }

        @Override
        public void onKeywordSubmit(String keyword) {
        }

        @Override
        public void onKeywordSelected(String keyword) {
            selected.add(keyword);
        }

        @Override
        public void setSuggestVisible(boolean visible) {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onCancel() {
        }
    };

    Activity activity;
    ListView list;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        // The list is given the listView id before it becomes the activity's content, so it can be
        // found under that id.
        list.setId(R.id.listView);
        activity.setContentView(list);
    }

    @After
    public void tearDown() {
        ConfigManager.release();
        ObjectStore.release();
    }

    static ArrayList<String> saved() {
        return ConfigManager.getInstance().getCached("search_history_tags");
    }

    @Test
    public void theSavedHistoryComesBackNewestFirstAndKeepsNineteen() {
        ArrayList<String> history = new ArrayList<>(List.of("b", "a"));
        ConfigManager.getInstance().saveWithExpiry("search_history_tags", history, 0);

        HotTagsPart part = new HotTagsPart(activity, listener);
        // The saved order b, a comes back unchanged, so the stored list is already newest first.
        assertEquals(List.of("b", "a"), part.adapter.items);
        // With saved history present, the history title is visible.
        assertEquals(View.VISIBLE, part.historyTitle.getVisibility());

        // A repeated keyword moves to the top instead of being listed twice.
        part.addHistory("a");
        assertEquals(List.of("a", "b"), part.adapter.items);
        // Thirty more keywords overflow the cap: 32 entries shrink to the nineteen newest, k29
        // down to k11, with k29 first.
        for (int i = 0; i < 30; i++) {
            part.addHistory("k" + i);
        }
        assertEquals(19, part.adapter.items.size());
        assertEquals("k29", part.adapter.items.get(0));
    }

    @Test
    public void aRowDeletesTheKeywordItShowsNow() {
        HotTagsPart part = new HotTagsPart(activity, listener);
        part.addHistory("old");
        // The row view made for "old" at position 0 ...
        View row = part.adapter.getView(0, null, list);
        part.addHistory("new");
        // ... is reused for position 1, where "old" now is.
        part.adapter.getView(1, row, list);
        // The delete button must act on the keyword the row now shows, old at position 1, not on
        // position 0 where the row was made, which now holds new; only new remains.
        row.findViewById(cn.quavatro.ui.R.id.btn).performClick();

        assertEquals(List.of("new"), part.adapter.items);
        // Picking a history row hands its keyword to the screen (the row id, not the header).
        part.onItemClick(list, row, 1, 0);
        // The listener receives new, the single item left, with no entry for the header.
        assertEquals(List.of("new"), selected);
    }
}
