/*
 * Frame layout that can derive its height from its width by an aspect ratio and clip its content
 * to a rounded rectangle. Attributes supply the ratio and the radius, and onMeasure turns a
 * positive ratio into an exact height. onSizeChanged stores the size so that setRounded can
 * install an outline provider built from the radius and the current bounds. A setRounded call
 * before the first size only stores the radius, and the outline is applied once the size is known.
 */
package com.mh.shortx.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mh.shortx.R;

import app.ui.shape.RoundRectOutlineProvider;

public class RoundedContainerLayout extends FrameLayout {
    public final Rect bounds = new Rect();
    /**
     * The 16:9 default is kept only when no attributes are given; readAttributes replaces it with
     * the attribute value or -1, and -1 turns ratio sizing off.
     */
    public float ratio = (float) 16 / 9;;
    public float roundedRadius = 0;
    public RoundedContainerLayout(@NonNull Context context) {
        super(context);
        readAttributes(context, null);
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundedContainerLayout);
            ratio = typedArray.getFloat(1, -1);
            // Index 0 defaults to the current radius; at this point bounds is still empty, so
            // setRounded only stores it.
            setRounded(typedArray.getDimension(0, roundedRadius));
            typedArray.recycle();
        }
    }

    public RoundedContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundedContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundedContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0)
        {
            // Height is width divided by ratio, truncated, e.g. 360 at 16:9 gives 202.5 and then
            // 202; EXACTLY gives the children a fixed height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline is rebuilt on the first size or a real change, so that it follows the new
        // bounds.
        if (bounds.isEmpty() || (w != bounds.width() || h != bounds.height()))
        {
            bounds.set(0, 0, w, h);
            setRounded(roundedRadius);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // requestLayout is needed because the ratio only acts inside onMeasure.
        requestLayout();
    }

    public void setRounded(float radius) {
        this.roundedRadius = radius;
        if (!bounds.isEmpty())
        {
            // A positive radius clips the children to the rounded outline; zero or less removes
            // both the clipping and the provider.
            if (this.roundedRadius > 0)
            {
                setClipToOutline(true);
                setOutlineProvider(new RoundRectOutlineProvider(radius, bounds));
            }
            else
            {
                setClipToOutline(false);
                setOutlineProvider(null);
            }
        }
    }


}
