/*
 * Turns pager scroll and selection events into per-item enter and leave callbacks for a navigator.
 * handleScroll finds the two items moving at the current fractional position and sends them
 * percent updates, forcing every other item to fully left. handleSelect records the previous and
 * the new index. attachedStates and enterPercents remember what each item was last sent, so
 * repeated events are skipped. Whether a percent update goes out depends on scrollState,
 * scrollingFromTouch, currentIndex and lastIndex, so those must be set by the scroll-state setter
 * and handleSelect alongside the scroll events.
 */
package magicindicator.core;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class NavigatorHelper {
    /**
     * 所有的item
     */
    public int totalCount;
    /**
     * 当前index
     */
    public int currentIndex;
    /**
     * 最后一次index
     */
    public int lastIndex;
    /**
     * 滚动状态
     */
    public int scrollState;
    /**
     * 滚动监听
     */
    public ScrollListener listener;
    /**
     * 记录各项是否已发送进入事件
     */
    public SparseBooleanArray attachedStates = new SparseBooleanArray();
    /**
     * 各项最后一次的百分比位置
     */
    public SparseArray<Float> enterPercents = new SparseArray<>();
    /**
     * 是否是手指拖动滚动
     */
    public boolean scrollingFromTouch;
    /**
     * Fractional position from the previous handleScroll call; comparing against it gives the
     * scroll direction.
     */
    public float lastPosition;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 设置导航
     */
    public void setNavigatorScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * 标记为进入并通知监听
     */
    public final void markEntered(int index) {
        if (listener != null) {
            listener.onEnter(index, totalCount);
        }
        // True means the item has received onEnter; markLeft sets it back to false.
        attachedStates.put(index, true);
    }

    /**
     * 发出事件
     *
     * @param index              item的index
     * @param percentIncreasing  比例
     * @param fromLeft           是否从左往右
     * @param force              是否强制调整
     */
    public final void updateEnterPercent(int index, float percentIncreasing, boolean fromLeft, boolean force) {
        // Skipped only when the scroll is programmatic, the item is not current, no one is
        // dragging and force is off. So during a settle only the current item gets enter updates.
        if (!scrollingFromTouch && index != currentIndex && scrollState != ScrollState.SCROLL_STATE_DRAGGING && !force) {
            return;
        }
        if (listener != null) {
            listener.onEnterPercent(index, totalCount, percentIncreasing, fromLeft);
        }
        // The stored value is the leave fraction: a full enter of 1.0 stores 0 and a full leave
        // stores 1.0, so 1.0 later means already fully left.
        enterPercents.put(index, 1.0f - percentIncreasing);
    }

    /**
     * 发出事件
     *
     * @param index              item的index
     * @param percentDecreasing  比例
     * @param fromLeft           是否从左往右
     * @param force              是否强制调整
     */
    public final void updateLeavePercent(int index, float percentDecreasing, boolean fromLeft, boolean force) {
        if (!scrollingFromTouch
                && index != lastIndex
                && scrollState != ScrollState.SCROLL_STATE_DRAGGING) {
            // By operator precedence this returns when the item is not a neighbour of currentIndex
            // or is already fully left, and force is off. In a programmatic settle only lastIndex
            // and neighbours not yet gone get leave updates.
            if ((index != currentIndex - 1 && index != currentIndex + 1 || enterPercents.get(index, 0.0f) == 1.0f) && !force) {
                return;
            }
        }
        if (listener != null) {
            listener.onLeavePercent(index, totalCount, percentDecreasing, fromLeft);
        }
        enterPercents.put(index, percentDecreasing);
    }

    /**
     * 标记为离开并通知监听
     *
     * @param index
     */
    public final void markLeft(int index) {
        if (listener != null) {
            listener.onLeave(index, totalCount);
        }
        attachedStates.put(index, false);
    }

    /**
     * 重置index
     *
     * @param count
     */
    public void resetWithCount(int count) {
        // Only the count and the per-item memory are reset; currentIndex, lastIndex and
        // lastPosition keep their values.
        totalCount = count;
        attachedStates.clear();
        enterPercents.clear();
    }

    /**
     * 设置scroll滚动的状态
     *
     * @param state
     */
    public void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * 设置是否是直接手指滚动
     */
    public void setScrollingFromTouch(boolean scrollingFromTouch) {
        this.scrollingFromTouch = scrollingFromTouch;
    }

    /**
     * 处理滚动事件
     */
    public void handleScroll(int index, float positionOffset, int positionOffsetPixels) {
        // Example: index 2 with offset 0.25 gives 2.25. The direction is left to right whenever
        // the position did not decrease.
        float currentPositionReal = index + positionOffset;
        boolean leftToRight = lastPosition <= currentPositionReal;
        if (scrollState != ScrollState.SCROLL_STATE_IDLE) {
            // settling || dragging
            if (currentPositionReal == lastPosition) {
                // A repeated position sends nothing and leaves lastPosition as it was.
                return;
            }
            boolean handleSelectCalled = true;
            int nextPosition = index + 1;
            // Landing exactly on a page while moving right, e.g. from 1.9 to 2.0, means item index
            // - 1 finishes leaving and index finishes entering, with part 1.0.
            if (positionOffset == 0.0f
                    && leftToRight) {
                nextPosition = index - 1;
                handleSelectCalled = false;
            }
            for (int i = 0; i < totalCount; i++) {
                if (i != index && i != nextPosition) {
                    // Every item except the two moving ones is forced to fully left unless it
                    // already is. Items never seen read as 0, so they are included.
                    if (enterPercents.get(i, 0.0f) != 1.0f) {
                        // 其余项直接置为完全离开
                        updateLeavePercent(i, 1.0f, leftToRight, true);
                    }
                }
            }
            if (handleSelectCalled) {
                if (leftToRight) {
                    // left -> right
                    updateLeavePercent(index, positionOffset, leftToRight, false);
                    updateEnterPercent(nextPosition, positionOffset, leftToRight, false);
                } else {
                    // right -> left
                    float reversePercent = 1.0f - positionOffset;
                    updateLeavePercent(nextPosition, reversePercent, leftToRight, false);
                    updateEnterPercent(index, reversePercent, leftToRight, false);
                }
            } else {
                float part = 1.0f - positionOffset;
                updateLeavePercent(nextPosition, part, leftToRight, false);
                updateEnterPercent(index, part, leftToRight, false);
            }
        } else {
            // 静止状态下统一补发各项的最终状态
            for (int i = 0; i < totalCount; i++) {
                // When idle, each other item gets onEnter once if not yet attached, plus a forced
                // full leave. Then the current item gets a forced full enter followed by markLeft.
                if (i != this.currentIndex) {
                    if (!attachedStates.get(i)) {
                        markEntered(i);
                    }
                    if (enterPercents.get(i, 0.0f) != 1.0f) {
                        updateLeavePercent(i, 1.0f, false, true);
                    }
                }
            }
            updateEnterPercent(currentIndex, 1.0f, false, true);
            markLeft(this.currentIndex);
        }
        // Recorded in both branches so the next call can work out the direction.
        lastPosition = currentPositionReal;
    }

    /**
     * 处理index位置的选项
     */
    public void handleSelect(int position) {
        // lastIndex is saved before currentIndex is overwritten because updateLeavePercent lets
        // lastIndex through its programmatic-scroll gate.
        lastIndex = currentIndex;
        this.currentIndex = position;
        markLeft(this.currentIndex);
        for (int i = 0; i < totalCount; i++) {
            // Afterwards the selected item's attached flag is false and every other item's is
            // true.
            if (i != this.currentIndex && !attachedStates.get(i)) {
                markEntered(i);
            }
        }
    }

    public interface ScrollListener {
        void onEnter(int index, int totalCount);

        void onLeave(int index, int totalCount);

        void onEnterPercent(int index, int totalCount, float percent, boolean leftToRight);

        void onLeavePercent(int index, int totalCount, float percent, boolean leftToRight);
    }
}
