/*
 * Decides when a vertical drag belongs to the pull container rather than its content, and turns
 * finger travel into an offset. The container passes its intercept and touch events here with its
 * current offset. Down records the start, and each move checks whether the drag has passed the
 * touch slop. From then on, onPull gets the damped offset until up or cancel calls onRelease. Both
 * entry points share downY, startOffset and dragging, so they must see one event stream.
 */
package cn.quavatro.core.widget.refresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉手势：内容已在顶部（不能再向上滚动）或头部已露出时，竖直拖动交给它处理。
 * 拖动中以 (按下时的偏移 + 手指移动距离 / 阻尼) 回调 onPull，松手时回调 onRelease。
 */
public class PullController {

    public final PullListener listener;
    public final int touchSlop;
    /**
     * The divisor for finger travel: at 2, a 100 px move adds 50 px of offset.
     */
    public float resistance = 2.0F;
    public boolean enabled = true;
    public boolean dragging;
    public float downY;
    /**
     * The container's offset at down time; a value above 0 means the header was already showing.
     */
    public float startOffset;

    public PullController(Context context, PullListener listener) {
        this.listener = listener;
        // The platform's scaled touch slop, the distance a finger must travel before the drag
        // counts.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void reset() {
        dragging = false;
    }

    public float getResistance() {
        return resistance;
    }

    public void setResistance(float resistance) {
        // Non-positive values would flip or blow up the distance, so they are ignored.
        if (resistance > 0) {
            this.resistance = resistance;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dragging = false;
        }
    }

    public boolean onInterceptTouch(ViewGroup parent, View content, MotionEvent event, float currentOffset) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records the start and clears dragging; it never intercepts.
                start(event.getY(), currentOffset);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStart(content, event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    public boolean onTouch(ViewGroup parent, View content, MotionEvent event, float currentOffset) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(event.getY(), currentOffset);
                // Claiming down makes sure the container receives the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStart(content, event.getY());
                }
                if (dragging) {
                    // The offset is computed from the rebased downY, so it starts at startOffset
                    // with no jump by the slop.
                    listener.onPull(event.getY(), distance(event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Release is reported only for a drag that started; a plain tap ends silently.
                    listener.onRelease(event.getY(), distance(event.getY()));
                }
                return true;
        }
        // Other actions, such as extra pointers, are claimed only during a drag.
        return dragging;
    }

    /**
     * 拖动中拦下子视图的“不许拦截”请求，返回 true 表示请求已被处理
     */
    public boolean dispatchDisallowIntercept(ViewGroup parent, View content, boolean disallowIntercept, boolean handled) {
        // The request counts as handled only when the caller already handled it and a drag is in
        // progress.
        return handled && dragging;
    }

    public final void start(float y, float currentOffset) {
        downY = y;
        startOffset = currentOffset;
        dragging = false;
    }

    public final void checkStart(View content, float y) {
        float dy = y - downY;
        boolean atTop = content == null || !content.canScrollVertically(-1);
        // There are two ways to start. One is pulling down past the slop while the content is at
        // its top; a null content counts as at the top. The other is moving either way past the
        // slop while the header already shows, which lets a user push it back up.
        if ((dy > touchSlop && atTop) || (startOffset > 0 && Math.abs(dy) > touchSlop)) {
            dragging = true;
            // Rebasing downY drops the slop distance from the offset.
            downY = y;
        }
    }

    public final float distance(float y) {
        // With startOffset 40, the finger 100 px below downY and resistance 2, the offset is 90.
        // Moving up gives a value under startOffset, which can go below 0.
        return startOffset + (y - downY) / resistance;
    }

    public interface PullListener {

        void onPull(float touchY, float scrollDistance);

        void onRelease(float touchY, float scrollDistance);
    }
}
