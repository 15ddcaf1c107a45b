/*
 * Turns the pointer positions kept by a MultiTouchTracker into gesture quantities: the shift of
 * the finger centroid, and the rotation and scale between the first two fingers, each measured
 * from the tracker's start coordinates to its current ones. The constructor registers this object
 * as the tracker's listener, so the tracker's start, update and end events reach the optional
 * GestureListener through this class. Touch events and reset/commit calls go straight to the
 * tracker, which owns all the state read here.
 */
package app.multitouch;

import android.view.MotionEvent;

import javax.annotation.Nullable;
import com.facebook.infer.annotation.Nullsafe;

/**
 * 提供手势的基本变换信息。主要用于描述指尖之间的缩放、旋转等量。
 * 此类适用于使用多根手指触按某个对象时使用。
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class GestureTransformer implements MultiTouchTracker.MultiTouchListener {

    /**
     * 手势追踪器；负责底层的指针与姿态记录。
     */
    public final MultiTouchTracker tracker;

    /**
     * 手势监听器；
     */
    @Nullable
    public GestureListener listener;


    public interface GestureListener {
        /**
         * 回调手势开始。
         */
        void onGestureStart(GestureTransformer transformer);

        /**
         * 回调手势更新，即手势每帧的姿态变换。
         */
        void onGestureUpdate(GestureTransformer transformer);

        /**
         * 回调手势结束。
         */
        void onGestureEnd(GestureTransformer transformer);
    }

    /**
     * Replaces any listener the tracker already had, so only the last transformer built on a
     * tracker is notified.
     */
    public GestureTransformer(MultiTouchTracker tracker) {
        this.tracker = tracker;
        listener = null;

        tracker.setListener(this);
    }

    /**
     * Averages the first active entries; the tracker fills slots from index 0 upward, so these are
     * exactly the assigned pointers. With no active pointer it returns 0 rather than dividing by
     * zero.
     */
    public final float average(float[] values, int active) {
        float sum = 0.0f;
        for (int i = 0; i < active; ++i) {
            sum += values[i];
        }
        return active > 0 ? sum / active : 0.0f;
    }

    public int getPointerCount() {
        return tracker.getPointerCount();
    }

    public float getAveragePrevX() {
        return average(tracker.getPrevX(), tracker.getActivePointerCount());
    }

    public float getAveragePrevY() {
        return average(tracker.getPrevY(), tracker.getActivePointerCount());
    }

    /**
     * 获取当前激活的指针数量。
     */
    public int getActivePointerCount() {
        return tracker.getActivePointerCount();
    }

    /**
     * Returns the angle in radians between the start and current vectors from slot 0 to slot 1.
     * Fingers level at the start and vertical now give about π/2. As a plain difference of atan2
     * values, the result can lie anywhere in (-2π, 2π).
     */
    public float getRotation() {
        if (tracker.getActivePointerCount() < 2) {
            return 0.0f;
        }

        float ox = tracker.getPrevX()[1] - tracker.getPrevX()[0];
        float oy = tracker.getPrevY()[1] - tracker.getPrevY()[0];
        float nx = tracker.getCurrX()[1] - tracker.getCurrX()[0];
        float ny = tracker.getCurrY()[1] - tracker.getCurrY()[0];
        float previousAngle = (float) Math.atan2(oy, ox);
        float currentAngle = (float) Math.atan2(ny, nx);
        return currentAngle - previousAngle;
    }

    /**
     * 获取相对起始位置的缩放。
     */
    public float getScale() {
        // Returns the ratio of the current finger distance to the start distance: 100 px apart at
        // the start and 150 px now gives 1.5. Below two active pointers it reports 1, meaning no
        // scaling.
        if (tracker.getActivePointerCount() < 2) {
            return 1.0f;
        }

        float ox = tracker.getPrevX()[1] - tracker.getPrevX()[0];
        float oy = tracker.getPrevY()[1] - tracker.getPrevY()[0];
        float nx = tracker.getCurrX()[1] - tracker.getCurrX()[0];
        float ny = tracker.getCurrY()[1] - tracker.getCurrY()[0];
        float previousDist = (float) Math.hypot(ox, oy);
        float currentDist = (float) Math.hypot(nx, ny);
        return currentDist / previousDist;
    }

    /**
     * 获取相对起始位置的横向位移。
     */
    public float getDeltaX() {
        // Returns the centroid shift along X: start xs 10 and 30 (mean 20) and current xs 20 and
        // 40 (mean 30) give 10.
        return average(tracker.getCurrX(), tracker.getActivePointerCount())
                - average(tracker.getPrevX(), tracker.getActivePointerCount());
    }

    public float getDeltaY() {
        return average(tracker.getCurrY(), tracker.getActivePointerCount())
                - average(tracker.getPrevY(), tracker.getActivePointerCount());
    }

    /**
     * 判断手势是否处于激活状态
     */
    public boolean isActive() {
        return tracker.isActive();
    }

    /**
     * 处理 Android 触摸事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        return tracker.onTouchEvent(event);
    }

    /**
     * 重置手势状态。
     */
    public void reset() {
        tracker.reset();
    }

    /**
     * 以当前坐标作为新的起始坐标并重新开始手势（仅在手势进行中时有效）。
     * 适合做增量模式
     */
    public void commit() {
        tracker.commit();
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(MultiTouchTracker tracker) {
        if (listener != null) {
            listener.onGestureStart(this);
        }
    }

    @Override
    public void onUpdate(MultiTouchTracker tracker) {
        if (listener != null) {
            listener.onGestureUpdate(this);
        }
    }

    @Override
    public void onEnd(MultiTouchTracker tracker) {
        if (listener != null) {
            listener.onGestureEnd(this);
        }
    }

    public static GestureTransformer create() {
        return new GestureTransformer(MultiTouchTracker.create());
    }
}
