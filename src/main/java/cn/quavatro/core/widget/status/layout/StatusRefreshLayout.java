/*
 * A CustomRefreshLayout that is also a TabContainer, forwarding container calls to a
 * ViewGroupTabContainer over itself and layering saved state through it. Switching to a named
 * status turns pull-to-refresh off, while switching to a null status sets it back to whatever the
 * caller last chose. To keep that remembered value separate, the public setRefreshEnabled records
 * the choice, while switchToWithState bypasses it by calling the superclass directly.
 */
package cn.quavatro.core.widget.status.layout;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tabs.TabContainer;
import tabs.TabPage;
import tabs.ViewGroupTabContainer;

import cn.quavatro.core.widget.refresh.CustomRefreshLayout;

public class StatusRefreshLayout extends CustomRefreshLayout implements TabContainer {

    public final ViewGroupTabContainer statusDelegate;
    /**
     * The caller's last refresh setting, starting at true; only the setRefreshEnabled override
     * writes it.
     */
    public boolean lastRefreshEnabled = true;

    public StatusRefreshLayout(@NonNull Context context) {
        super(context);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    public StatusRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    public StatusRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    @Override
    public void addView(String status, TabPage page) {
        statusDelegate.addView(status, page);
    }

    @Override
    public void switchToWithState(String status, Bundle state) {
        // Example: the caller sets false, the status becomes "loading" (refresh disabled), then a
        // null status restores false rather than true.
        if(status == null) {
            super.setRefreshEnabled(lastRefreshEnabled);
        }else {
            // A refresh in progress is ended before refresh is disabled, so it does not stay
            // running behind the status page.
            if(isRefreshing()) setRefreshing(false);
            super.setRefreshEnabled(false);
        }
        statusDelegate.switchToWithState(status, state);
    }

    @Override
    public String status() {
        return statusDelegate.status();
    }

    @Override
    public void setEventListener(EventListener listener) {
        statusDelegate.setEventListener(listener);
    }

    @Override
    public EventListener getEventListener() {
        return statusDelegate.getEventListener();
    }

    @Override
    public void release() {
        statusDelegate.release();
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(statusDelegate.restoreState(state));
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        return statusDelegate.saveState(super.onSaveInstanceState());
    }

    @Override
    public TabPage remove(String status) {
        return statusDelegate.remove(status);
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        super.setRefreshEnabled(refreshEnabled);
        lastRefreshEnabled = refreshEnabled;
    }
}
