/*
 * A LinearLayout that hands its touch events to a chosen target view, shifting each gesture so it
 * starts at this layout's centre. Until a target is set, it handles touches as a plain
 * LinearLayout.
 */
package com.mh.shortx.common.widget.pager;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class TouchEventView extends LinearLayout {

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

    public Point center = new Point(),  downPoint = new Point();

    /**
     * The view that gets forwarded events. When it is null, forwarding is off.
     */
    public View target;

    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w / 2;
        // Integer division, so an odd size rounds down: 301 px gives 150.
        center.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (target == null) {
            return super.onTouchEvent(event);
        }

        // The offset is fixed at the down event and reused for every later event of the gesture. A
        // move that arrives without an earlier down uses the previous gesture's start point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = (int) event.getX();
            downPoint.y = (int) event.getY();
        }
        event.offsetLocation(center.x - downPoint.x, center.y - downPoint.y);
        // The shifted point is read in the target's own coordinates, so this layout's centre maps
        // to that same offset inside the target.
        return target.dispatchTouchEvent(event);
    }
}
