/*
 * Adds a back-to-top button to LoadmodeHelper. On each scroll callback, from an AbsListView or a
 * RecyclerView, it first shows or hides the button and then passes the same event to the parent. A
 * null button turns the button steps into no-ops.
 */
package cn.quavatro.dataview.holder;

import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.helper.LoadmodeHelper;

/**
 * 加载更多，并在列表滚过一屏后显示“返回顶部”按钮，回到第一屏内时隐藏。
 * backTop 为 null 时只做加载更多。
 */
public class BackTopLoadmodeHelper extends LoadmodeHelper {

    public final View backTopView;

    public BackTopLoadmodeHelper(View backTopView, int threshold, OnLoadMoreListener l) {
        super(threshold, l);
        this.backTopView = backTopView;
    }

    public View getBackTopView() {
        return backTopView;
    }

    /**
     * 1 为显示，0 为隐藏或没有按钮
     */
    public Byte getBackTopStatus() {
        // Returns a boxed Byte, always 1 or 0. A missing button reports 0.
        return (byte) (backTopView != null && backTopView.getVisibility() == View.VISIBLE ? 1 : 0);
    }

    public final void showBackTop(boolean show) {
        if (backTopView != null) {
            // GONE, not INVISIBLE, so the hidden button takes no layout space.
            backTopView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible index is compared with the visible count. With 10 items on screen,
        // index 10 shows the button and index 9 hides it. An empty list hides it.
        showBackTop(visibleItemCount > 0 && firstVisibleItem >= visibleItemCount);
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Both values are in pixels. If one screen of content is 1800 px, the button shows once
        // more than 1800 px have scrolled past.
        showBackTop(recyclerView.computeVerticalScrollOffset() > recyclerView.computeVerticalScrollExtent());
        super.onScrolled(recyclerView, dx, dy);
    }
}
