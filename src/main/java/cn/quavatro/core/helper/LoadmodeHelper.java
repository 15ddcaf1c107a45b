/*
 * Triggers a "load more" callback when a ListView/GridView or RecyclerView scrolls near its end,
 * or when checkLoadMore is called by hand. Each trigger sets loading, which blocks further
 * triggers until the caller invokes resetLoading once its data has arrived. enabled and a null
 * listener also block triggering. The RecyclerView path and checkLoadMore additionally throttle by
 * time.
 */
package cn.quavatro.core.helper;

import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LoadmodeHelper extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener
{
    public int threshold;
    public OnLoadMoreListener listener;
    public boolean loading;
    public boolean enabled = true;
    public long lastLoadTime;
    /**
     * Remembers the position that last fired in checkLoadMore, so repeated calls at the same
     * position fire once.
     */
    public int lastFirstVisibleItem = -1;

    public LoadmodeHelper(int threshold, OnLoadMoreListener l)
    {
        this.threshold = threshold;
        this.listener = l;
        loading = false;
    }

    public LoadmodeHelper bind(View view)
    {
        if(view == null)
        {
            return this;
        }
        if(view instanceof AbsListView)
        {
            ((AbsListView) view).setOnScrollListener(this);
        }
        else if(view instanceof RecyclerView)
        {
            ((RecyclerView) view).removeOnScrollListener(this);
            ((RecyclerView) view).addOnScrollListener(this);
        }
        return this;
    }

    public void unbind(View view)
    {
        // The listener is cleared even for a null view, which stops all further triggers.
        listener = null;
        if(view == null)
        {
            return ;
        }
        if(view instanceof AbsListView)
        {
            ((AbsListView) view).setOnScrollListener(null);
        }
        else if(view instanceof RecyclerView)
        {
            ((RecyclerView) view).removeOnScrollListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if(listener == null || !enabled || loading)
        {
            return;
        }
        // 判断是否滚动到底部
        if(totalItemCount > threshold  && totalItemCount - visibleItemCount - firstVisibleItem <= threshold )
        {
            loading = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        if(listener == null || !enabled || loading)
        {
            return;
        }

        long now = System.currentTimeMillis();
        // Ignores scroll events within 200 ms of the last trigger.
        if(now < lastLoadTime + 200)
        {
            return;
        }

        int extent = recyclerView.computeVerticalScrollExtent();
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange();

        // Compares in pixels: it fires when the visible extent plus the offset reaches within
        // threshold pixels of the total scroll range.
        if(extent + offset + threshold >= range )
        {
            lastLoadTime = now;
            loading = true;
            listener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener
    {
         void onLoadMore();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public LoadmodeHelper resetLoading()
    {
        loading = false;
        return this;
    }
    public LoadmodeHelper setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        return this;
    }
    public void checkLoadMore(int firstVisibleItem,int totalItem)
    {
        if(listener == null || !enabled || loading)
        {
            return;
        }

        long now = System.currentTimeMillis();
        if(now < lastLoadTime + 1000)
        {
            return;
        }
        // Fires when the remaining item count from firstVisibleItem is at most threshold, for
        // example 40-36=4≤5, at most once per second and never twice for the same first position
        // in a row.
        if(lastFirstVisibleItem != firstVisibleItem && totalItem > firstVisibleItem && totalItem - firstVisibleItem <= threshold)
        {
            lastFirstVisibleItem = firstVisibleItem;
            lastLoadTime = now;
            loading = true;
            listener.onLoadMore();
        }
    }

    /**
     * @param threshold 警戒值
     */
    public void setThreshold(int threshold)
    {
        this.threshold = threshold;
    }
}
