/*
 * Forwards every touch on this layout to one target view, moving the coordinates so the point
 * where a gesture began lands on this layout's center. onFinishInflate picks the target,
 * onSizeChanged keeps the center current, and onTouchEvent records the down point and shifts every
 * event of the gesture by the same amount before dispatching it.
 */
package com.mh.shortx.module.drawing.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 不管自身尺寸变化，都将给定的触控区域居中
 */
public class TouchEventView extends FrameLayout {
    /**
     * Half of the current width and height, refreshed on each size change.
     */
    public Point center = new Point();
    /**
     * Where the latest ACTION_DOWN landed; later events of the same gesture reuse it, so the shift
     * stays constant.
     */
    public Point touchDown = new Point();
    public View touchTarget;

    public TouchEventView(@NonNull Context context) {
        super(context);
    }

    public TouchEventView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public TouchEventView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchTarget(View touchTarget) {
        this.touchTarget = touchTarget;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        //自动查找点击目标
        int count = getChildCount();
        // One child becomes the target; with several, the child tagged "touch_view" is used (null
        // if none has it); with none, the target is left as set.
        if (count == 1) {
            touchTarget = getChildAt(0);
        } else if (count > 1) {
            touchTarget = findViewWithTag("touch_view");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchTarget == null) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDown.x = (int) event.getX();
            touchDown.y = (int) event.getY();
        }

        // Example: center (100, 50) and down at (30, 20) give a shift of (70, 30), so the down
        // event reaches the target at (100, 50); the event object itself is moved.
        event.offsetLocation(center.x - touchDown.x, center.y - touchDown.y);
        return touchTarget.dispatchTouchEvent(event);
    }

}
