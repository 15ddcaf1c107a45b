/*
 * Turns touches into item click and long-press callbacks without consuming them. An item touch
 * listener passes each intercepted event to a GestureDetector, and its single-tap-up and
 * long-press hooks call dispatchItemEvent. That method finds the child under the finger, resolves
 * its adapter position and calls the listener. A plain tap that lands on a nested child with its
 * own click listener is left to that child. The touch listener always returns false, so scrolling
 * and child clicks work as usual.
 */
package cn.quavatro.core.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 带条目点击和长按回调的 RecyclerView。回调给出点中的条目视图、它的 ViewHolder、位置，
 * 以及按下点的屏幕坐标（rawX/rawY），调用方用它判断点中了条目里的哪个子视图。
 */
public class CustomRecyclerView extends RecyclerView {

    public OnItemClickListener itemClickListener;

    public final GestureDetector gestureDetector;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Single tap up fires as soon as the finger lifts, without waiting to rule out a
                // double tap, and not after a long press.
                return dispatchItemEvent(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // onLongPress returns nothing, so the listener's boolean result is dropped here.
                dispatchItemEvent(e, true);
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Events reach the detector only while a listener is set. Without one, no gesture
                // is tracked.
                if (itemClickListener != null) {
                    gestureDetector.onTouchEvent(e);
                }
                // Never intercepting keeps every event flowing to the RecyclerView and its
                // children, so item callbacks run alongside normal scrolling.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 找出按下点下的条目并回调，返回回调的结果
     */
    public final boolean dispatchItemEvent(MotionEvent e, boolean longClick) {
        // A local copy makes the null check and the call use the same listener even if the field
        // is reassigned meanwhile.
        OnItemClickListener listener = this.itemClickListener;
        if (listener == null) {
            return false;
        }
        // getX and getY are in this view's coordinates, as findChildViewUnder expects. A tap on
        // empty space below the last item finds no child and returns false.
        View child = findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        ViewHolder holder = getChildViewHolder(child);
        // NO_POSITION covers an item already removed or a data set changed since the last layout;
        // such a tap is dropped.
        int position = holder == null ? NO_POSITION : holder.getAdapterPosition();
        if (position == NO_POSITION) {
            return false;
        }
        // A long press is reported for the whole item even over a clickable nested child, and the
        // listener's result is returned.
        if (longClick) {
            return listener.onLongClick(this, child, holder, position, e.getRawX(), e.getRawY());
        }
        // 点中的子视图有自己的点击监听时由它处理
        if (hasClickListenerUnder(child, e.getRawX(), e.getRawY())) {
            // Skipping the item callback leaves the tap to the nested view's own listener, so the
            // item does not react as well.
            return false;
        }
        listener.onItemClick(this, child, holder, position, e.getRawX(), e.getRawY());
        return true;
    }

    /**
     * 条目里按下点下是否有带点击监听的子视图
     */
    private static boolean hasClickListenerUnder(View view, float x, float y) {
        // Depth-first search of the item's descendants only. A click listener on the item root
        // itself is never seen, so it does not block onItemClick.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                Rect frame = new Rect();
                // A child counts only if it is visible and its global visible rect contains the
                // raw point, with fractions truncated by the int cast. A visible child without a
                // listener is still searched for a clickable descendant under the point.
                if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(frame) && frame.contains((int) x, (int) y)
                        && (child.hasOnClickListeners() || hasClickListenerUnder(child, x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, View child, ViewHolder holder, int position, float x, float y);

        /**
         * Its result is passed back through dispatchItemEvent, while onItemClick's caller always
         * gets true.
         */
        boolean onLongClick(RecyclerView recyclerView, View child, ViewHolder holder, int position, float x, float y);
    }

    /**
     * 与 OnItemClickListener 相同
     */
    public interface OnRecyclerItemListener extends OnItemClickListener {
    }
}
