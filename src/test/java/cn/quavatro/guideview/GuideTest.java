/*
 * Checks that a GuideController shows its queued guides one at a time as an overlay added to the
 * activity's decor view. Each tip is placed by its Component's anchor and fit position, and taps
 * walk the queue. The test calls showOn and then start, idling the main looper so the overlay is
 * attached before the checks.
 */
package cn.quavatro.guideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import guide.GuideController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * A minimal Component: a plain TextView anchored below the target, aligned to its start, with
     * no offsets, so the tip should sit at the target's left and bottom edges.
     */
    static class Tip implements Component {
        final String text;
        Tip(String text) { this.text = text; }
        @Override public View getView(LayoutInflater inflater) {
            TextView view = new TextView(inflater.getContext());
            view.setText(text);
            return view;
        }
        @Override public int getAnchor() { return ANCHOR_BOTTOM; }
        @Override public int getFitPosition() { return FIT_START; }
        @Override public int getXOffset() { return 0; }
        @Override public int getYOffset() { return 0; }
    }

    /** Two queued guides on one target: a tap on the first overlay closes it and shows the second. */
    public static class TwoStepGuide extends GuideController {
        @Override
        public void showInternal(Activity activity, View target, int currentVersion, int oldVersion) {
            // Both guides point at the same target; only the first sets highlight style 3.
            addGuide(createGuide(target, 1, new Tip("first")).setHighlightStyle(3).build());
            addGuide(createGuide(target, 1, new Tip("second")).build());
        }
    }

    @Test
    public void overlayShowsBesideTargetAndTapsWalkTheQueue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View target = new View(activity);
        content.addView(target, new FrameLayout.LayoutParams(100, 40));
        activity.setContentView(content);
        // Runs the pending layout so the target has a real window position before the guide reads
        // it.
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's child count before the guide, so the overlay is the next child.
        int before = decor.getChildCount();

        TwoStepGuide controller = new TwoStepGuide();
        controller.showOn(activity, target, 1, -1);
        controller.start();
        ShadowLooper.idleMainLooper();

        assertEquals(before + 1, decor.getChildCount());
        ViewGroup overlay = (ViewGroup) decor.getChildAt(before);
        TextView tip = (TextView) overlay.getChildAt(0);
        assertEquals("first", tip.getText().toString());
        int[] tipAt = new int[2], targetAt = new int[2];
        tip.getLocationInWindow(tipAt);
        target.getLocationInWindow(targetAt);
        // ANCHOR_BOTTOM with FIT_START: the tip's top is the target's top plus its 40 px height,
        // and its left equals the target's left.
        assertEquals(targetAt[1] + 40, tipAt[1]);
        assertEquals(targetAt[0], tipAt[0]);

        // Tapping the overlay replaces it with the next guide's overlay, so the decor still has
        // exactly one extra child.
        overlay.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, decor.getChildCount());
        ViewGroup second = (ViewGroup) decor.getChildAt(before);
        assertEquals("second", ((TextView) second.getChildAt(0)).getText().toString());

        second.performClick();
        // The last tap empties the queue: the overlay is gone without idling the looper, and
        // currentGuide is null.
        assertEquals(before, decor.getChildCount());
        assertNull(controller.currentGuide);
    }
}
