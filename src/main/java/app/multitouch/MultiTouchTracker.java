/*
 * Tracks at most two touch pointers in fixed slots, keeping each slot's coordinates at gesture
 * start (prev) and its latest ones (curr). Every pointer down or up ends any running gesture and
 * reassigns the slots from the event, leaving out the lifting pointer. It then resets prev and
 * curr to the present positions and starts again, so derived deltas restart from zero on each
 * finger change. Move events only refresh curr and report an update. The getters hand out the
 * internal arrays themselves, which readers such as a gesture transformer read between callbacks.
 */
package app.multitouch;

import android.view.MotionEvent;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MultiTouchTracker {
    public static final int MAX_POINTERS = 2;

    /**
     * 获取当前事件中的有效触摸点数量。
     */
    public static int countPointers(MotionEvent event) {
        int count = event.getPointerCount();
        // ACTION_UP/ACTION_POINTER_UP 时抬起的手指不计入
        int action = event.getActionMasked();
        // Example: an ACTION_POINTER_UP carrying three pointers reports 2.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP) {
            count--;
        }

        return count;
    }

    public static MultiTouchTracker create() {
        return new MultiTouchTracker();
    }

    /**
     * 起始 X 坐标数组（按槽位存储）。
     */
    public final float[] prevX;

    /**
     * 起始 Y 坐标数组（按槽位存储）。
     */
    public final float[] prevY;

    /**
     * 当前 X 坐标数组（按槽位存储）。
     */
    public final float[] currX;

    /**
     * 当前 Y 坐标数组（按槽位存储）。
     */
    public final float[] currY;

    /** 有效指针 ID 数组；若对应指针无效，为 -1。 */
    public final int[] pointerIds;

    /**
     * Holds the pointer count of the last down or up event, not capped at MAX_POINTERS;
     * activePointerCount counts only the filled slots, from 0 to 2.
     */
    public int pointerCount;
    public int activePointerCount;

    /** 手势监听器。 */
    public MultiTouchListener listener;

    public boolean active;


    public MultiTouchTracker() {
        prevX = new float[MAX_POINTERS];
        prevY = new float[MAX_POINTERS];
        currX = new float[MAX_POINTERS];
        currY = new float[MAX_POINTERS];
        pointerIds = new int[MAX_POINTERS];

        listener = null;
        // Needed so every slot starts with id -1, because the array default 0 is itself a valid
        // pointer id.
        reset();
    }

    public float[] getCurrX() {
        return currX;
    }
    public float[] getCurrY() {
        return currY;
    }
    /**
     * 获取当前事件中的有效触摸点数量。
     */
    public int getPointerCount() {
        return pointerCount;
    }
    /** 获取当前激活的指针数量。 */
    public int getActivePointerCount() {
        return activePointerCount;
    }

    /** 将槽位映射为事件中的指针索引，抬起时跳过被抬起的指针；超出范围返回 -1。 */
    public final int resolvePointerIndex(MotionEvent event, int slot) {
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        int index = event.getActionIndex();

        // 抬起时跳过被移除的指针
        if ((action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP)
                && slot >= index) {
            // Example: with pointers at indices 0, 1 and 2 and index 0 lifting, slot 0 maps to 1
            // and slot 1 maps to 2. With two pointers and index 1 lifting, slot 1 becomes 2 and
            // the method returns -1.
            slot++;
        }

        return slot >= pointerCount ? -1 : slot;
    }


    /**
     * 获取起始 X 坐标数组。
     */
    public float[] getPrevX() {
        return prevX;
    }

    /**
     * 获取起始 Y 坐标数组。
     */
    public float[] getPrevY() {
        return prevY;
    }


    public boolean isActive() {
        return active;
    }

    public boolean canStart() {
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount = countPointers(event);
                // Ending before reassigning lets onEnd listeners still read the old positions;
                // assignPointers then makes prev equal curr for the new finger set.
                stop();
                assignPointers(event);
                if (activePointerCount > 0 && canStart()) {
                    start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updatePositions(event);
                // Starts the gesture lazily if a move arrives while inactive but with slots
                // assigned.
                if (!active && activePointerCount > 0 && canStart()) {
                    start();
                }
                if (active && listener != null) {
                    listener.onUpdate(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pointerCount = 0;
                stop();
                // reset clears the ids and the active count but leaves the coordinates and
                // pointerCount alone, hence the explicit zero above.
                reset();
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the stream.
        return true;
    }

    public void reset() {
        active = false;
        activePointerCount = 0;
        for (int i = 0; i < MAX_POINTERS; i++) {
            pointerIds[i] = -1;
        }
    }

    /** 以当前坐标作为新的起始坐标并重新开始手势（仅在手势进行中时有效）。 */
    public void commit() {
        // Listeners see an end and then a start. Later rotation, scale and deltas are measured
        // from this moment, so each frame can apply only the increment since the last commit.
        if (!active) {
            return;
        }
        stop();
        for (int i = 0; i < MAX_POINTERS; i++) {
            prevX[i] = currX[i];
            prevY[i] = currY[i];
        }
        start();
    }

    public void setListener(
            MultiTouchListener listener) {
        this.listener = listener;
    }

    public final void start() {
        if (active) {
            return;
        }
        // onStart runs before active is set, and onEnd runs after it is cleared, so isActive()
        // reads false inside both callbacks.
        if (listener != null) {
            listener.onStart(this);
        }
        active = true;
    }

    public final void stop() {
        if (!active) {
            return;
        }
        active = false;
        if (listener != null) {
            listener.onEnd(this);
        }
    }

    public final void updatePositions(MotionEvent event) {
        for (int slot = 0; slot < MAX_POINTERS; slot++) {
            // Slots whose id is not found in this event keep their last coordinates.
            int index = event.findPointerIndex(pointerIds[slot]);

            if (index == -1) {
                continue;
            }
            currX[slot] = event.getX(index);
            currY[slot] = event.getY(index);
        }
    }
    public final void assignPointers(MotionEvent event) {
        activePointerCount = 0;
        for (int slot = 0; slot < MAX_POINTERS; slot++) {
            // Slots fill from 0 upward because the resolved index only becomes -1 once it passes
            // the event's pointer count.
            int index = resolvePointerIndex(event, slot);


            if (index == -1) {
                pointerIds[slot] = -1;
            } else {
                pointerIds[slot] = event.getPointerId(index);
                prevX[slot] = event.getX(index);
                prevY[slot] = event.getY(index);
                currX[slot] = prevX[slot];
                currY[slot] = prevY[slot];
                activePointerCount++;
            }
        }
    }

    /**
     * 手势检测器监听接口。
     */
    public interface MultiTouchListener {
        void onStart(MultiTouchTracker tracker);

        void onUpdate(MultiTouchTracker tracker);

        void onEnd(MultiTouchTracker tracker);
    }
}
