/*
 * ViewPager whose height can follow its width: with a positive ratio, onMeasure replaces the
 * height spec with an exact width divided by ratio, e.g. 1080 wide at ratio 2 gives 540. The
 * default -1 keeps normal measuring.
 */
package com.mh.shortx.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScaleViewPager extends ViewPager {
    public float ratio = -1;
    public ScaleViewPager(@NonNull Context context) {
        super(context);
    }

    public ScaleViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only stores the value without requesting layout, so it applies from the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
