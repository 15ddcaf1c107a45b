/*
 * Turns a broadcast that names a widget id into a "refresh" job for WidgetUpdater on that one
 * widget, passing on only the "type" extra.
 */
package com.mh.shortx.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.quavatro.appwidget.AppWidgetService;

import com.mh.shortx.widget.updater.WidgetUpdater;

public class WidgetUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent != null ? intent.getBundleExtra("data") : null;
        int id = intent.getIntExtra("id",0);
        // The "data" bundle must be present but is not passed on, and an id of 0 counts as
        // missing.
        if(bundle != null && id != 0){
            Bundle extra = new Bundle();
            extra.putString("type",intent.getStringExtra("type"));
            AppWidgetService.enqueue(context,"refresh", WidgetUpdater.class,extra,new int[]{id});
        }
    }
}
