/*
 * Debounces repeated taps by keeping the last tag and tap time in instance fields, so a single
 * ClickGuard instance must see all the clicks it should compare. isFastClickTagged holds the
 * timing logic. The untagged and toast-showing methods delegate to it, and the toast appears only
 * on the first repeat of a burst. It also tests screen coordinates against a view's visible
 * rectangle and tears down a view tree recursively.
 */
package app.platform;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.quavatro.core.R;
import app.AppContext;

/**
 * 点击防护助手
 */
public class ClickGuard {
    /**
     * Window in milliseconds, inclusive: a repeat exactly 300 ms after the previous tap still
     * counts as fast.
     */
    public final int FAST_CLICK_INTERVAL = 300;
    public long lastClickTime;
    public String lastTag;
    /**
     * Counts consecutive fast repeats in the current burst and drops back to 0 whenever a tap is
     * not fast.
     */
    public int clickCount;

    /**
     * 在一定时间内 重复点击
     */
    public boolean isFastClick() {
        return isFastClickTagged(null);
    }

    /**
     * 同一目标在一定时间内 重复点击
     */
    public boolean isFastClickTagged(Object target) {
        // A null target maps to the tag "default", so isFastClick and other untagged calls share
        // one history.
        String tag = target == null ? "default" : target.toString();
        long time = System.currentTimeMillis();
        if (tag.equals(lastTag)) {
            if (time - lastClickTime <= FAST_CLICK_INTERVAL) {
                // Each fast repeat moves the reference time forward, so taps at 0, 200 and 400 ms
                // return false, true, true, and a steady stream of close taps stays fast
                // indefinitely.
                lastClickTime = time;
                clickCount++;
                return true;
            }
        } else {
            // Switching to a different target restarts the history, so that target's first tap is
            // never fast.
            lastTag = tag;
        }
        clickCount = 0;
        lastClickTime = time;
        return false;
    }

    /**
     * 快速点击时提示
     */
    public boolean checkFastClick() {
        return checkFastClickWithTip(null);
    }

    /**
     * 同一目标在一定时间内重复点击时提示
     */
    public boolean checkFastClickWithTip(Object target) {
        if (isFastClickTagged(target)) {
            // Showing the toast only when clickCount is 1 gives one tip per burst rather than one
            // per rapid tap.
            if (clickCount == 1) {
                Context context = AppContext.getContext();
                Toast.makeText(context, context.getResources().getString(R.string.fast_click_tip), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * 坐标点是否在控件上
     */
    public boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        Rect frame = new Rect();
        view.getGlobalVisibleRect(frame);
        // Comparisons are strict, so a point lying exactly on an edge of the visible rect counts
        // as outside.
        return x > frame.left && x < frame.right && y > frame.top && y < frame.bottom;
    }

    /**
     * 递归解除背景回调并移除所有子View
     */
    public void recycleViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the drawable callback drops the drawable's reference back to this view.
            view.getBackground().setCallback(null);
        }
        // AdapterView subclasses are skipped because they do not support removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are processed depth-first before their parent removes them.
                recycleViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
