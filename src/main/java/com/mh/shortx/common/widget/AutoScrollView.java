package com.mh.shortx.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose height is capped at maxHeight; content taller than the cap scrolls.
 */
public class AutoScrollView extends ScrollView
{
    // 最大高度
    public final int maxHeight;

    public AutoScrollView(Context context)
    {
        super(context);
        this.maxHeight = computeMaxHeight(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.maxHeight = computeMaxHeight(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.maxHeight = computeMaxHeight(context);
    }


    /**
     * 计算最大高度
     */
    public final int computeMaxHeight(Context context)
    {
        // 220 is raw pixels, not converted from dp.
        int max = 220;
        int h = getResources().getDisplayMetrics().heightPixels / 3;
        // The cap is a third of the screen height, but never below 220 px. A 1920 px tall display
        // gives 640; a 600 px one gives 220.
        max = Math.max(h, max);
        return max;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's mode is replaced by AT_MOST, so the view can be shorter than the cap but
        // never taller than it or than the parent's size when the parent gives one.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
