package com.mh.shortx.widget.updater;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.mh.shortx.common.localdb.LocalDb;
import com.mh.shortx.module.bean.widget.WidgetConfig;
import com.mh.shortx.module.bean.widget.WidgetDataBean;

import app.api.ApiService;
import app.widget.ImageWidgetBuilder;
import app.widget.TextWidgetBuilder;
import app.widget.WidgetBuilder;
import cn.quavatro.core.bean.ResultModel;
import network.ApiClient;
import retrofit2.Response;

/**
 * Stand-in written from its callers: the updater that AppWidgetService runs for the app's widgets.
 * The bundle's "type" picks the builder ("image" or text). Each widget's settings are read from
 * LocalDb "widget_config_<id>"; its content is fetched from app/widget/{source} and kept in
 * "widget_cache_<id>". Action "config" only redraws with the kept content; "update" and "refresh"
 * fetch new content, showing the loading view meanwhile; a failed fetch keeps the old content.
 */
public class WidgetUpdater extends app.widget2.WidgetUpdater {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, String action, Bundle config, int... ids) {
        if (ids == null) {
            return;
        }
        String type = config == null ? null : config.getString("type");
        for (int id : ids) {
            WidgetConfig widgetConfig = null;
            WidgetDataBean cached = null;
            try {
                widgetConfig = (WidgetConfig) LocalDb.getInstance().get("widget_config_" + id);
                cached = (WidgetDataBean) LocalDb.getInstance().get("widget_cache_" + id);
            } catch (Exception e) {
            }
            WidgetBuilder builder = "image".equals(type)
                    ? new ImageWidgetBuilder(context, id, widgetConfig)
                    : new TextWidgetBuilder(context, id, widgetConfig);
            if ("config".equals(action) && cached != null) {
                show(manager, id, builder.build(cached).updateViews(false));
                continue;
            }
            show(manager, id, builder.build(cached).updateViews(true));
            WidgetDataBean data = fetch(builder.config);
            if (data != null) {
                LocalDb.getInstance().put("widget_cache_" + id, data, 0L);
            } else {
                data = cached;
            }
            show(manager, id, builder.build(data).updateViews(false));
        }
    }

    public void show(AppWidgetManager manager, int id, RemoteViews views) {
        if (views != null) {
            manager.updateAppWidget(id, views);
        }
    }

    /**
     * The source is the path key; for "favor:<uid>:<bucket>" the key is "favor" and the rest goes
     * as param. Returns null when the request fails or has no data.
     */
    public WidgetDataBean fetch(WidgetConfig config) {
        String source = TextUtils.isEmpty(config.getSource()) ? "recommend" : config.getSource();
        String param = null;
        int index = source.indexOf(':');
        if (index > 0) {
            param = source.substring(index + 1);
            source = source.substring(0, index);
        }
        try {
            Response<ResultModel<WidgetDataBean>> response = ApiClient.createService(ApiService.class)
                    .getWidgetData(source, config.getMode(), param).execute();
            ResultModel<WidgetDataBean> result = response.body();
            if (response.isSuccessful() && result != null && result.getCode() == 0) {
                return result.getData();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
