/*
 * Scroll state codes 0, 1 and 2, the same values ViewPager reports for idle, dragging and
 * settling.
 */
package magicindicator.core;

public interface ScrollState {
    /**
     * 静止
     */
    int SCROLL_STATE_IDLE = 0;
    /**
     * 拖动
     */
    int SCROLL_STATE_DRAGGING = 1;
    /**
     * 沉浮状态
     */
    int SCROLL_STATE_SETTLING = 2;
}
