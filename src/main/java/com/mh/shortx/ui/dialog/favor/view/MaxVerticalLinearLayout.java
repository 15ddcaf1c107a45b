/*
 * A LinearLayout with a height cap: onMeasure swaps the parent's height constraint for an AT_MOST
 * limit taken from maxHeight, so the children are laid out within that many pixels.
 */
package com.mh.shortx.ui.dialog.favor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util.AppUtils;

public class MaxVerticalLinearLayout extends LinearLayout {
    public MaxVerticalLinearLayout(Context context) {
        super(context);
    }

    public MaxVerticalLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxVerticalLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Height cap in pixels. Any value under 100, including the default -1, is overwritten with the
     * 320dp fallback on the next measure and kept after that.
     */
    public int maxHeight = -1;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // falls back to a 320dp cap when no usable max height is set
        if (maxHeight < 100) {
            maxHeight = AppUtils.dpToPx(320.0F);
        }
        // The incoming heightMeasureSpec is discarded, so even an EXACTLY or smaller parent
        // constraint is replaced by this AT_MOST cap.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
