/*
 * Runs widget updates off the main thread: enqueue packs an action, an updater class, widget ids
 * and an optional bundle into an Intent, and JobIntentService later delivers it to onHandleWork on
 * a background thread. For each work item onHandleWork creates a new updater by reflection and
 * passes it the data, so every updater class needs a public no-argument constructor.
 */
package cn.quavatro.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.widget2.WidgetUpdater;

public class AppWidgetService extends JobIntentService {

	/**
	 * Every enqueue uses this one job id, since JobIntentService needs a fixed id for each service
	 * class.
	 */
	public static final int JOB_ID = 10222;
	public static final String EXTRA_UPDATER_CLS="extra_updater_cls";
	public static final String EXTRA_ACTION="extra_action";
	public static final String EXTRA_WIDGET_IDS="extra_widget_ids";
	public static final String EXTRA_DATA_BUNDLE="extra_data_bundle";

	public static void enqueue(Context context,String action,Class<? extends WidgetUpdater> updaterCls, Bundle bundle, int[] ids) {
		Intent intent=new Intent();
		intent.putExtra(EXTRA_ACTION,action);
		intent.putExtra(EXTRA_UPDATER_CLS,updaterCls);
		intent.putExtra(EXTRA_WIDGET_IDS,ids);
		intent.putExtra(EXTRA_DATA_BUNDLE,bundle);
		JobIntentService.enqueueWork(context, AppWidgetService.class, JOB_ID, intent);
	}

	@Override
	public void onHandleWork(@NonNull Intent intent) {
		String action=intent==null?null:intent.getStringExtra(EXTRA_ACTION);
		// A Class object is Serializable, so it travels as a serializable extra and is cast back
		// here.
		Class<? extends WidgetUpdater> clz=intent==null?null:(Class<? extends WidgetUpdater>) intent.getSerializableExtra(EXTRA_UPDATER_CLS);
		int[] ids=intent==null?null:intent.getIntArrayExtra(EXTRA_WIDGET_IDS);
		Bundle bundle=intent==null?null:intent.getBundleExtra(EXTRA_DATA_BUNDLE);

		// Without an updater class or widget ids nothing is done; action and bundle may still be
		// null when passed on.
		if(clz==null || ids==null){
			return;
		}
		try {
			WidgetUpdater up = clz.newInstance();
			if(up!=null){
				up.updateWidgets(this,action, bundle, ids);
			}
		}catch (Exception e){
			Log.e("AppWidgetService", "Widget update failed for " + clz.getName(), e);
		}
	}

}
