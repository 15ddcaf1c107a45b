/*
 * Draws a horizontal ruler with one tick per degree between a minimum and a maximum, centred on
 * the current value, and turns horizontal drags into whole-degree steps. onTouchEvent adds finger
 * movement to dragRemainder, turns each full tickSpacing into one degree, clamps the result
 * through setCurrentDegrees and calls the listener only when the value really changes. onDraw
 * reads the same fields to place the ticks. setDegreeRange re-clamps the current value, which may
 * move it without a listener call.
 */
package com.mh.shortx.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Stand-in written from its callers: a horizontal degree ruler. Dragging it left or right changes
 * the degrees within the range (one degree per tick); the listener hears every change.
 */
public class DegreeSeekBar extends View {

    public interface OnScrollingListener {
        void onRotationChanged(int rotation);
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int minDegrees = -45;
    public int maxDegrees = 45;
    public int currentDegrees;
    /**
     * Eight dp in pixels, used both as the drag distance per degree and as the gap between drawn
     * ticks, so the ruler moves one tick for each tick the finger moves.
     */
    public float tickSpacing;
    public float lastX;
    /**
     * Carries the part of a drag shorter than one tick from one move event to the next, so slow
     * drags still add up to steps.
     */
    public float dragRemainder;
    public OnScrollingListener scrollingListener;

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setDegreeRange(int min, int max) {
        // A reversed pair is swapped: (30, -10) gives the range -10 to 30.
        minDegrees = Math.min(min, max);
        maxDegrees = Math.max(min, max);
        setCurrentDegrees(currentDegrees);
    }

    public void setCurrentDegrees(int degrees) {
        currentDegrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
        invalidate();
    }

    public int getCurrentDegrees() {
        return currentDegrees;
    }

    public void setScrollingListener(OnScrollingListener listener) {
        this.scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragRemainder = 0;
                // Keeps a scrolling parent from taking over the horizontal drag until the finger
                // lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging to the left moves the ruler left, which shows larger degrees.
                dragRemainder += lastX - event.getX();
                lastX = event.getX();
                // The cast truncates toward zero, so both directions behave the same: with 16 px
                // ticks, 40 px gives 2 steps and leaves 8, and -40 gives -2 and leaves -8.
                int steps = (int) (dragRemainder / tickSpacing);
                if (steps != 0) {
                    dragRemainder -= steps * tickSpacing;
                    int degrees = Math.max(minDegrees, Math.min(maxDegrees, currentDegrees + steps));
                    // At a limit the clamped value equals the current one, so the listener is not
                    // called, although the remainder was still used up.
                    if (degrees != currentDegrees) {
                        setCurrentDegrees(degrees);
                        if (scrollingListener != null) {
                            scrollingListener.onRotationChanged(currentDegrees);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        for (int d = minDegrees; d <= maxDegrees; d++) {
            float x = centerX + (d - currentDegrees) * tickSpacing;
            // Ticks outside the view are skipped, so only the degrees near the current value are
            // drawn.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Every tenth degree, negatives included (-40 % 10 is 0), gets a half-height tick; the
            // others get a quarter-height tick.
            float length = d % 10 == 0 ? bottom / 2 : bottom / 4;
            paint.setAlpha(d == currentDegrees ? 255 : 120);
            canvas.drawLine(x, bottom - length, x, bottom, paint);
        }
        paint.setAlpha(255);
        // Using the text size as the baseline puts the label just inside the top edge.
        canvas.drawText(currentDegrees + "°", centerX, paint.getTextSize(), paint);
    }
}
