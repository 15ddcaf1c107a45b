/*
 * Fades and shrinks ViewPager pages as they move away from the centre position, so neighbouring
 * pages show at 80% scale and half opacity.
 */
package com.mh.shortx.common.widget.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AlphaScalePageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.8f;
    public static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Past one full page to the left, the page is held at the minimum scale and alpha, the
        // same values the formula gives at -1.
        if (position < -1) {    //页面已经栈位左侧
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) { // 页面在1栈位 -1，1范围
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Both factors fall linearly with distance from centre. For example, at position 0.5
            // the scale is 0.8 + 0.2 * 0.5 = 0.9 and the alpha is 0.5 + 0.5 * 0.5 = 0.75.
            float alphaFactor = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position));

            page.setAlpha(alphaFactor);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else { // 页面完全栈位右侧
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
