/*
 * Draws a filled dot with a line running from its center to the far edge, along whichever side is
 * longer. The dot's diameter equals the shorter side, the line is 0.8 of the radius thick, and the
 * color comes from index 0 of the PointLineView styleable, red by default.
 */
package com.mh.shortx.module.guide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mh.shortx.R;

public class PointLineView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointLineView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public PointLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public PointLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, @Nullable AttributeSet attrs) {
        int style = Color.RED;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PointLineView);
            style = ta.getColor(0, Color.RED);
            ta.recycle();
        }


        paint.setColor(style);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        if (w < 1 || h < 1) {
            return;
        }

        // Example: a 100 by 20 view gets a dot of radius 10 at (10, 10) and an 8 px thick line to
        // x = 100; a square view takes the vertical branch.
        if (w > h) {
            float radius = h / 2f;

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.8f * radius);
            canvas.drawLine(radius, radius, w, radius, paint);
        } else {
            float radius = w / 2f;

            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.8f * radius);
            canvas.drawLine(radius, radius, radius, h, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the spec sizes whatever the mode, so the view fills the space its parent offers
        // and has no size of its own.
        setMeasuredDimension(w, h);
    }
}
