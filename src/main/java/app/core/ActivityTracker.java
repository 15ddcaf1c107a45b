/*
 * Tracks the app's live activities in creation order, plus a count of started activities, using
 * application lifecycle callbacks, and forwards resume and pause to the analytics agent. Create
 * appends to the list and destroy removes from it, so the last element is the most recently
 * created activity still alive. Lookups, top-activity queries and finishAll all read that one
 * shared list. Visibility is derived from the started counter alone.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final List<Activity> activities = new Vector<>();
    public int startedCount = 0;

    /**
     * Scans from oldest to newest, so with two live instances of a class the earlier-created one
     * is returned; subclasses also match because isInstance is used.
     */
    public Activity findActivity(Class<? extends Activity> clazz) {
        if (clazz == null) {
            return null;
        }
        for (Activity activity : activities) {
            if (activity != null && clazz.isInstance(activity)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The iterator is first moved to the end so activities are finished newest first, each removed
     * as it goes; the final clear empties the list regardless.
     */
    public void finishAll() {
        ListIterator<Activity> iterator = activities.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasPrevious()) {
            Activity activity = iterator.previous();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            iterator.remove();
        }
        activities.clear();
    }

    /**
     * Returns the last-created live activity; bringing an older activity back to the front does
     * not reorder the list.
     */
    public Activity getTopActivity() {
        int len = activities.size();
        if (len < 1) {
            return null;
        }
        return activities.get(len - 1);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public boolean isAppVisible() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // Removing before adding keeps each activity in the list once and moves a re-reported one
        // to the end.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Every start is matched by a stop, so the count stays above zero while any activity is
        // started.
        ++startedCount;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        --startedCount;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
    }
}
