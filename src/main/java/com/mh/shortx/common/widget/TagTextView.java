/*
 * Text view drawn as a tag, with a rounded rectangle, filled or outlined, painted under the text.
 * setTagStyle chooses fill or stroke, the shape colour, the text colour and the corner radius,
 * while onSizeChanged records the size onDraw uses. Nothing is drawn until a positive width is
 * recorded.
 */
package com.mh.shortx.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

public class TagTextView extends AppCompatTextView {
    public int width;
    public int height;
    public Paint paint;
    public float round;
    public float borderWidth = 1;

    public TagTextView(Context context) {
        super(context);
        initPaint(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // Goes through setBorderWidth so the field and the paint's stroke width start equal.
        setBorderWidth(AppUtils.dpToPx(0.6f));
    }

    public void setTagStyle(int backgroundColor, int textColor, float round, boolean stroke) {
        paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setColor(backgroundColor);

        setTextColor(textColor);
        this.round = round;
    }

    /**
     * 获取框线宽度
     * @return 返回线框宽度
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    public float getRound() {
        return round;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (paint != null && width > 0) {
            float halfWidth = borderWidth / 2;
            // Starts half a border in from the top-left so a stroke stays inside the view, e.g.
            // border 2 on a 100 by 40 view gives 1,1 to 98,38.
            RectF rectF = new RectF(halfWidth, halfWidth, width - borderWidth, height - borderWidth);
            canvas.drawRoundRect(rectF, round, round, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records only the size that onDraw uses for the shape.
        width = w;
        height = h;
    }

    /**
     * 设置框线宽度
     * @param w 填写新的框线宽度
     */
    public void setBorderWidth(float w)
    {
        // The value sets both the stroke width and the inset of the drawn rectangle, so the two
        // must stay in step.
        this.borderWidth = w;
        paint.setStrokeWidth(w);
    }

    /**
     * 设置圆角弧度
     * @param r 填写圆角弧度
     */
    public void setRound(float r) {
         round = r;
    }
}
