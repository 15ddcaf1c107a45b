/*
 * Builds the text-only widget. createViews chooses a bold or regular layout, applies the text size
 * and, when refresh is on in the config, attaches a broadcast to the update receiver. bindData
 * sets the text, and updateLoading shows or hides the loading indicator.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.widget.WidgetConfig;
import com.mh.shortx.module.bean.widget.WidgetDataBean;

public class TextWidgetBuilder extends WidgetBuilder {

    public TextWidgetBuilder(@NonNull Context context, @NonNull int appWidgetId, @Nullable WidgetConfig config) {
        super(context, appWidgetId, config);
    }

    @Override
    public void bindData(@NonNull Context context, @NonNull RemoteViews views, @Nullable WidgetDataBean data) {
        // Null data or empty text leaves the layout's existing text in place.
        if (null != data && !TextUtils.isEmpty(data.getText())) views.setTextViewText(R.id.appwidget_text, data.getText());
    }

    @Override
    public RemoteViews createViews(@NonNull Context context, @NonNull int appWidgetId, @NonNull WidgetConfig config) {
        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                config.isTextBold() ? R.layout.widget_view_text_bold : R.layout.widget_view_text
        );

        views.setFloat(R.id.appwidget_text, "setTextSize", config.getTextSize());

        // Same refresh broadcast as the image widget, but it carries type "text" both in the
        // bundle and as an extra.
        if (config.isRefresh()) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "text");
            bundle.putString("action", "refresh");

            Intent intent = new Intent("android.appwidget.action.USER_UPDATE");
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".widget.WidgetUpdateReceiver"));
            intent.putExtra("data", bundle);
            intent.putExtra("id", appWidgetId);
            intent.putExtra("type", "text");
            // The request code appWidgetId gives each text widget its own refresh PendingIntent
            // rather than one shared by all.
            views.setOnClickPendingIntent(R.id.appwidget_refresh, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE));
        }

        return views;
    }

    @Override
    public boolean updateLoading(@NonNull Context context, @NonNull RemoteViews views, boolean loading) {
        // Unlike the image widget, the refresh button stays visible while loading.
        views.setInt(R.id.appwidget_loading, "setVisibility", loading ? View.VISIBLE : View.GONE);
        return true;
    }
}
