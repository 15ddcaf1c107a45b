/*
 * Gives a RelativeLayout TabContainer behaviour by passing each container call straight to a
 * ViewGroupTabContainer wrapped around this layout. The delegate is built in each constructor
 * immediately after the superclass constructor, so it is ready before any container method runs.
 * Instance state nests: the delegate wraps the RelativeLayout's state when saving and unwraps it
 * when restoring.
 */
package cn.quavatro.core.widget.status.layout;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import tabs.TabContainer;
import tabs.TabPage;
import tabs.ViewGroupTabContainer;

public class StatusRelativeLayout extends RelativeLayout implements TabContainer {

    /**
     * Exposed publicly so holders of the concrete class can use the delegate directly; it is final
     * and assigned in all four constructors.
     */
    public final ViewGroupTabContainer statusDelegate;

    public StatusRelativeLayout(@NonNull Context context) {
        super(context);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    public StatusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    public StatusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    /**
     * Usable only on API 21 and later, matching the four-argument RelativeLayout constructor it
     * calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StatusRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        statusDelegate = new ViewGroupTabContainer(this);
    }

    @Override
    public void addView(String status, TabPage page) {
        statusDelegate.addView(status, page);
    }

    @Override
    public void switchToWithState(String status, Bundle state) {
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
        // Unwrapping first leaves the RelativeLayout with its own saved state instead of the
        // delegate's wrapper.
        super.onRestoreInstanceState(statusDelegate.restoreState(state));
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass saves before the delegate wraps, the mirror image of the restore order.
        return statusDelegate.saveState(super.onSaveInstanceState());
    }

    @Override
    public TabPage remove(String status) {
        return statusDelegate.remove(status);
    }
}
