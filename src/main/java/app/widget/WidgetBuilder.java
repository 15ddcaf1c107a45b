/*
 * Base class for widget builders. The constructor stores the context, id and config. build creates
 * the RemoteViews through createViews and fills them through bindData, and updateViews later
 * reapplies the loading state to those same views. updateViews returns null until build has
 * produced views.
 */
package app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mh.shortx.module.bean.widget.WidgetConfig;
import com.mh.shortx.module.bean.widget.WidgetDataBean;

public abstract class WidgetBuilder {
    public final Context context;
    public final WidgetConfig config;
    public final int appWidgetId;
    public RemoteViews remoteViews;

    public WidgetBuilder(@NonNull Context context, @NonNull int appWidgetId, @Nullable WidgetConfig config) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        // A null config is replaced with a default one so subclasses can read config without
        // checks.
        this.config = config == null ? new WidgetConfig() : config;
    }

    public RemoteViews updateViews(boolean loading) {
        if (null == remoteViews) return null;
        updateLoading(this.context, remoteViews, loading);
        return remoteViews;
    }

    public abstract RemoteViews createViews(@NonNull Context context, @NonNull int appWidgetId, @NonNull WidgetConfig config);

    public abstract void bindData(@NonNull Context context, @NonNull RemoteViews views, @Nullable WidgetDataBean data);

    public abstract boolean updateLoading(@NonNull Context context, @NonNull RemoteViews views, boolean loading);

    public Context getContext() {
        return context;
    }

    public WidgetBuilder build(WidgetDataBean data) {
        remoteViews = createViews(context, appWidgetId, this.config);
        // bindData is skipped when a subclass returns no views, which leaves remoteViews null.
        if (null != remoteViews) {
            this.bindData(context, remoteViews, data);
        }
        return this;
    }
}
