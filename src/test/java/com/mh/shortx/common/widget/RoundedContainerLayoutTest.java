/*
 * Measures the rounded container at an exact width with an open height, to check that the height
 * is derived from the width and the ratio.
 */
package com.mh.shortx.common.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedContainerLayoutTest {

    @Test
    public void heightFollowsTheWidthAndRatio() {
        RoundedContainerLayout layout = new RoundedContainerLayout(RuntimeEnvironment.getApplication());
        layout.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With the default ratio, a width of 1600 gives a height of 900, which is a 16:9 shape.
        assertEquals(900, layout.getMeasuredHeight());
        layout.setRatio(2f);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // After setRatio(2f) the height is 1600 / 2 = 800, so the ratio is width over height.
        assertEquals(800, layout.getMeasuredHeight());
    }
}
