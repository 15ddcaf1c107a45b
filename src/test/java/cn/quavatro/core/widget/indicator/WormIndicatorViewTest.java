/*
 * Checks that WormIndicatorView, measured with AT_MOST specs, widens once updatePages gives it
 * pages.
 */
package cn.quavatro.core.widget.indicator;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WormIndicatorViewTest {

    @Test
    public void newPagesWidenAWrapContentIndicatorOnItsNextMeasure() {
        WormIndicatorView view = new WormIndicatorView(RuntimeEnvironment.getApplication());
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // No pages yet, so the measured width is 0.
        assertEquals(0, view.getMeasuredWidth());

        view.updatePages(3, 0);
        view.measure(spec, spec);

        // For 3 pages: three items, two margins between them, plus itemSize scaled by widthRatio.
        assertEquals((int) (view.itemSize * 3 + view.itemMargin * 2 + view.itemSize * view.widthRatio), view.getMeasuredWidth());
    }
}
