/*
 * ViewPager that treats a SeekBar under the drag point as able to scroll horizontally. ViewPager
 * then leaves the gesture to the SeekBar instead of turning the page.
 */
package com.mh.shortx.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class HorizontalCanScrollViewPager extends ViewPager {
    public HorizontalCanScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public HorizontalCanScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Any other view goes through the normal check, which recurses into its children and keeps
        // page swipes working.
        if (v instanceof SeekBar) {
            return true;
        }else {
            //这里要注意，一定写上这一行，否者手势会失效
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
