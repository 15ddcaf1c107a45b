/*
 * A ViewPager whose swiping can be switched off and whose height is taken once from its first
 * child. lock and unlock flip a flag that both touch entry points check before passing the event
 * to ViewPager. The first measure pass with a child measures that child and keeps the resulting
 * exact height spec. Every later pass reuses it, so later changes in child height do not resize
 * the pager.
 */
package com.mh.shortx.common.widget.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SmoPager extends ViewPager {

    /**
     * Holds a complete MeasureSpec (mode bits plus size), not a pixel height. -1 means no height
     * has been measured yet.
     */
    public int heightSpec = -1;
    /**
     * When true, both touch handlers return false without calling ViewPager, so no drag or page
     * change can start.
     */
    public boolean swipeLocked;

    public SmoPager(Context context) {
        super(context);
        initPager(context);
    }

    public SmoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }


    /**
     * lock swipe touch, so the ViewPager cannot be swiped
     */
    public void lock() {
        swipeLocked = true;
    }

    /**
     * unlock swipe
     */
    public void unlock() {
        swipeLocked = false;
    }

    public final void initPager(Context context) {
        // Keeps three pages on each side of the current one attached, so neighbouring pages stay
        // built while they are visible beside it.
        setOffscreenPageLimit(3);
    }

    public void setSize(int width, int height) {
        // Requires the parent to be a FrameLayout, since the cast fails for any other LayoutParams
        // type.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.height = height;
        params.width = width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return !swipeLocked && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightFirstChild = heightSpec;
        // An EXACTLY spec carries the mode in its high bits, so any cached spec is at least 1.
        // Only the -1 start value (or a value set below 1 from outside) triggers a new
        // measurement.
        if (heightFirstChild < 1) {
            if (getChildCount() > 0) {
                View firstChild = getChildAt(0);
                /**
                 * 1.0f 父view与子view的比例
                 */
                firstChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (firstChild.getMeasuredHeight() * 1.0f), MeasureSpec.EXACTLY);
                // Cached, so the first child is measured only once. With no children yet, nothing
                // is cached and the incoming spec is used as is.
                heightSpec = heightMeasureSpec;
            }
        } else {
            heightMeasureSpec = heightFirstChild;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Checking the flag here as well as in onInterceptTouchEvent blocks touches that reach the
     * pager directly, not only those intercepted from its pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return !swipeLocked && super.onTouchEvent(motionEvent);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }
}
