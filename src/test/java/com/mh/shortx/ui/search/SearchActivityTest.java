/*
 * Drives the search screen through its edit field and back presses. What is on screen is checked
 * with shows, which walks the view tree looking for a visible TextView with exactly the given
 * text. The first test searches a keyword and expects the result title, a hidden list, and the
 * keyword in the history. Two back presses then bring the list back and finally finish the
 * activity. The second test sends a keyword that contains "&" and must not get the results for its
 * first part.
 */
package com.mh.shortx.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mh.shortx.App;
import com.mh.shortx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import host.Backend;

/** The search screen: typed text, results from the server, the history, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SearchActivityTest {

    /**
     * Depth-first search. A hidden view ends the search of its whole subtree, so a match counts
     * only if every view on its path is VISIBLE. The text must be equal, not just contained, so
     * "读书" does not match the title "读书的意义".
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aTypedKeywordShowsTheServersResultsAndGoesIntoTheHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.search_edit);
        TextView action = search.findViewById(cn.quavatro.ui.R.id.back);
        // The action button reads 取消 while the field is empty, and 搜索 once text is typed.
        assertEquals("取消", action.getText().toString());

        input.setText("读书");
        assertEquals("搜索", action.getText().toString());
        // Submits the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results come from the server asynchronously, so the tree is polled until the result
        // title is visible.
        Backend.await(() -> shows(root, "读书的意义"));
        // The view with id listView is hidden while results are shown.
        assertEquals(View.GONE, search.findViewById(R.id.listView).getVisibility());
        // The history holds exactly the one keyword searched.
        assertEquals(List.of("读书"), search.suggestionFragment.adapter.items);

        // Back first returns to the hot tags and the history, and only then leaves.
        search.onBackPressed();
        // The first back press shows the list again, and the history entry is visible in it.
        assertEquals(View.VISIBLE, search.findViewById(R.id.listView).getVisibility());
        assertTrue(shows(root, "读书"));
        search.onBackPressed();
        // Only the second back press finishes the activity.
        assertTrue(search.isFinishing());
    }

    @Test
    public void aKeywordWithAnAmpersandIsSentWhole() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        EditText input = search.findViewById(R.id.search_edit);
        input.setText("读书&电影");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No post holds "读书&电影"; cut at "&" the keyword would find the "读书" posts.
        Backend.await(() -> shows(root, "无结果,换个关键词试试吧~") || shows(root, "读书的意义"));
        assertFalse(shows(root, "读书的意义"));
        search.suggestionFragment.clearHistory(); // the other case expects a history of its own keyword only
    }
}
