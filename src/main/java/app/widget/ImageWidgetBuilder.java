/*
 * Builds the home-screen widget that shows a downloaded image with optional text. createViews
 * picks a bold or regular layout, applies image alpha and text size, and attaches click intents
 * for the settings, refresh and app buttons. bindData then fills in the image and text.
 * updateLoading toggles the loading indicator and, when refresh is enabled, hides the refresh
 * button while loading, relying on createViews having set refreshEnabled first.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.widget.WidgetConfig;
import com.mh.shortx.module.bean.widget.WidgetDataBean;
import com.mh.shortx.ui.splash.SplashActivity;
import com.mh.shortx.widget.configure.WeightConfigureImageActivity;

import java.io.File;

import app.core.ObjectStore;

import app.platform.ImageCompressor;

import app.platform.StorageDirs;

import app.util.Md5Utils;

import network.ApiClient;

public class ImageWidgetBuilder extends WidgetBuilder {
    /**
     * Copied from the config in createViews and read by updateLoading to decide whether to touch
     * the refresh button.
     */
    public boolean refreshEnabled;

    public ImageWidgetBuilder(@NonNull Context context, @NonNull int appWidgetId, @Nullable WidgetConfig config) {
        super(context, appWidgetId, config);
    }

    @Override
    public void bindData(@NonNull Context context, @NonNull RemoteViews views, @Nullable WidgetDataBean data) {
        if (null == data) return;
        if (!TextUtils.isEmpty(data.getIcon())) {
            File cacheDir = ObjectStore.getByType(StorageDirs.class).getCacheDir(context.getApplicationContext(), "widget");
            // The cache file is named by the MD5 of the icon URL, so one URL maps to one file in
            // the widget cache directory.
            File file = new File(cacheDir, Md5Utils.md5String(data.getIcon()) + ".tmp");
            // The returned file replaces the local one and may be null, in which case no image is
            // set.
            file = ApiClient.getInstance().download(data.getIcon(), file);
            if (file != null && file.exists()) {
                // Decodes the downloaded image scaled to 720 by 406 before handing the bitmap to
                // the RemoteViews.
                Bitmap map = ObjectStore.getByType(ImageCompressor.class).decodeScaled(Uri.fromFile(file), 720, 406, 100, null);
                if (map != null) views.setImageViewBitmap(R.id.appwidget_image, map);
            }
        }

        if (!TextUtils.isEmpty(data.getText())) {
            views.setTextViewText(R.id.appwidget_text, data.getText());
        }
    }

    @Override
    public RemoteViews createViews(@NonNull Context context, @NonNull int appWidgetId, @Nullable WidgetConfig config) {
        // config is used without a null check; build passes the base class's config, which the
        // constructor never leaves null.
        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                config.isTextBold() ? R.layout.widget_view_image_bold : R.layout.widget_view_image
        );

        views.setInt(R.id.appwidget_image, "setImageAlpha", config.getImageAlpha());
        views.setFloat(R.id.appwidget_text, "setTextSize", config.getTextSize());
        // The settings button stays hidden unless enabled, and only then gets an intent opening
        // the configuration screen for this widget id.
        views.setInt(R.id.appwidget_setting, "setVisibility", config.isSetting() ? View.VISIBLE : View.GONE);
        if (config.isSetting()) {
            Intent intent = new Intent(context, WeightConfigureImageActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("source", "setting");
            // Using appWidgetId as the request code keeps each widget's PendingIntent distinct
            // instead of one widget's extras overwriting another's.
            views.setOnClickPendingIntent(R.id.appwidget_setting, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE));
        }

        refreshEnabled = config.isRefresh();
        if (refreshEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "image");
            bundle.putString("action", "refresh");

            Intent intent = new Intent("android.appwidget.action.USER_UPDATE");
            // The broadcast is addressed explicitly to the app's update receiver and carries the
            // widget id and type "image" both as extras and inside the data bundle.
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".widget.WidgetUpdateReceiver"));
            intent.putExtra("data", bundle);
            intent.putExtra("id", appWidgetId);
            intent.putExtra("type", "image");
            views.setOnClickPendingIntent(R.id.appwidget_refresh, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE));
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("source", "widget");
        views.setOnClickPendingIntent(R.id.appwidget_app, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    @Override
    public boolean updateLoading(@NonNull Context context, @NonNull RemoteViews views, boolean loading) {
        if (refreshEnabled) views.setInt(R.id.appwidget_refresh, "setVisibility", loading ? View.GONE : View.VISIBLE);
        views.setInt(R.id.appwidget_loading, "setVisibility", loading ? View.VISIBLE : View.GONE);
        return true;
    }
}
