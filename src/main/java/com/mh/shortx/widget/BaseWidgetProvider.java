/*
 * Base for the widget providers. It names WidgetUpdater as the updater class and, when widgets are
 * removed, deletes their stored config and cache. ImageTextWidget and TextWidget add only the
 * bundle that names their type.
 */
package com.mh.shortx.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.mh.shortx.widget.updater.WidgetUpdater;

import cn.quavatro.appwidget.AppWidgetUpdaterProvider;

import com.mh.shortx.common.localdb.LocalDb;

public abstract class BaseWidgetProvider extends AppWidgetUpdaterProvider {

    @Override
    public Class<? extends app.widget2.WidgetUpdater> getUpdaterClass() {
        return WidgetUpdater.class;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if(appWidgetIds == null){
            return;
        }
        for(int id:appWidgetIds){
            // The config key is the same "widget_config_" key that BaseWidgetConfigureActivity
            // reads and writes, so a removed widget leaves no stored settings.
            LocalDb.getInstance().remove("widget_config_"+id);
            LocalDb.getInstance().remove("widget_cache_"+id);
        }
    }

    /**
     * 触发更新
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds 更新的组件id列表
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
