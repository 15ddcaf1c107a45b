/*
 * Checks that ViewGroupTabContainer keeps both pages' views in the frame and shows only the
 * current one. Its saved state must bring back the current key in a new container.
 */
package tabs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewGroupTabContainerTest {

    /**
     * A page whose view is a plain View and whose state hooks do nothing, so only the container's
     * own state is tested.
     */
    static class Page extends TabPage {
        Page() {
            super(null);
        }

        @Override
        public View createView(ViewGroup container) {
            return new View(container.getContext());
        }

        @Override
        public void saveState(String keyPrefix, Bundle state) {
        }

        @Override
        public void restoreState(String keyPrefix, Bundle state) {
        }
    }

    @Test
    public void showsOnePageAtATimeAndRestoresTheCurrentKey() {
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        ViewGroupTabContainer tabs = new ViewGroupTabContainer(frame);
        Page loading = new Page();
        Page empty = new Page();
        tabs.addView("loading", loading);
        tabs.addView("empty", empty);
        tabs.switchTo("loading");
        // Switching away hides the earlier page with GONE rather than removing it, so the frame
        // still holds two children.
        tabs.switchTo("empty");
        assertEquals(View.GONE, loading.view.getVisibility());
        assertEquals(View.VISIBLE, empty.view.getVisibility());
        assertEquals(2, frame.getChildCount());

        Parcelable saved = tabs.saveState(null);
        // The new container, on a new frame, gets only the page for "empty", the key current when
        // saved, before restoring.
        ViewGroupTabContainer again = new ViewGroupTabContainer(new FrameLayout(frame.getContext()));
        Page restored = new Page();
        again.addView("empty", restored);
        again.restoreState(saved);
        assertEquals("empty", again.status());
        // Restoring also shows the page for that key.
        assertEquals(View.VISIBLE, restored.view.getVisibility());
    }
}
