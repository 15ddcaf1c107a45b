/*
 * A FrameLayout that holds a SmoPager centred between fixed side margins, with clipping turned off
 * so neighbouring pages draw into the margins. Pages pass through AlphaScalePageTransformer as
 * they move. Touches that land anywhere in the frame are shifted so the gesture seems to start at
 * the frame's centre, then handed to the pager. Because of this, swiping in the margins still
 * drives the pager.
 */
package com.mh.shortx.common.widget.pager;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mh.shortx.R;

public class SmoViewPager extends FrameLayout {

    public ViewPager pager;

    /**
     * center is refreshed on each size change. downPoint holds the start of the current gesture.
     */
    public Point center = new Point(),  downPoint = new Point();

    public SmoViewPager(@NonNull Context context) {
        super(context);
        setupPager(context);
    }

    public SmoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupPager(context);
    }

    public SmoViewPager(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPager(context);
    }

    public final void setupPager(Context context) {
        // Both clipping flags are off so pages lying outside the pager's bounds are still drawn
        // inside this frame.
        setClipChildren(false);
        setClipToPadding(false);

        pager = new SmoPager(context);

        int spec = getResources().getDimensionPixelOffset(R.dimen.space_60);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = spec;
        params.rightMargin = spec;
        // Added at index 0 so any views added later are drawn above the pager.
        addView(pager, 0, params);

        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(false, new AlphaScalePageTransformer());
    }

    public ViewPager getSmoPager() {
        return pager;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        // Integer halves: a 1001 px wide frame gives a centre x of 500.
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = (int) event.getX();
            downPoint.y = (int) event.getY();
        }
        // Every event in the gesture is shifted by the same offset from the down point, so
        // relative motion is kept. For example, with centre (500,300), a down at (100,50) gives
        // offset (400,250), and a move to (150,50) arrives as (550,300).
        event.offsetLocation(center.x - downPoint.x, center.y - downPoint.y);
        // The result tells the framework whether the pager took the gesture. The event is passed
        // in this frame's coordinates, which the pager reads as its own.
        return pager.dispatchTouchEvent(event);
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
    }
}
