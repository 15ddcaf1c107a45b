/*
 * Centred text view that paints its own rounded fill behind the text instead of using a view
 * background. setBackgroundColor keeps or drops a fill Paint, onSizeChanged records the view
 * rectangle, and onDraw draws the rounded rectangle before the text, but only when a paint exists
 * and a size is known. A backgroundRadius of 0 means the largest rounding, and a negative value
 * turns the fill off.
 */
package com.mh.shortx.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shape TextView.
 */

public class RoundBackgroundTextView extends AppCompatTextView {
    /**
     * Stays empty until the first onSizeChanged, which keeps onDraw from painting before layout.
     */
    public final RectF bounds = new RectF();
    public Paint backgroundPaint;
    public int backgroundRadius = 0;

    public RoundBackgroundTextView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public RoundBackgroundTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundBackgroundTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
    }

    /**
     * Back to 0, which onDraw treats as the largest rounding.
     */
    public final void resetRadius() {
        backgroundRadius = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (backgroundRadius >= 0 && backgroundPaint != null && !bounds.isEmpty()) {
            float maxRadius = Math.min(bounds.width(), bounds.height());
            float radius;
            // A radius of 0 takes the shorter side, e.g. a 200 by 60 view gets 60; a set radius of
            // 100 would also be cut to 60.
            if (backgroundRadius <= 0) {
                radius = maxRadius;
            } else {
                radius = Math.min(backgroundRadius, maxRadius);
            }
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colour 0 drops the paint so no fill is drawn; super is not called, so the view's real
        // background is left unchanged.
        if (color != 0) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setAntiAlias(true);
                backgroundPaint.setStyle(Paint.Style.FILL);
            }
            backgroundPaint.setColor(color);
        } else {
            backgroundPaint = null;
        }
    }

    public void setBackgroundRadius(int radius) {
        backgroundRadius = radius;
    }
}
