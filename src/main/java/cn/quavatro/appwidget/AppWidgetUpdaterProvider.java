/*
 * Base for widget providers that hand update requests to AppWidgetService with the action
 * "update". A subclass names the updater class and may override getExtraBundle, which by default
 * supplies no bundle.
 */
package cn.quavatro.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import app.widget2.WidgetUpdater;

public abstract class AppWidgetUpdaterProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AppWidgetService.enqueue(context, "update", this.getUpdaterClass(),getExtraBundle(),appWidgetIds);
	}

	public abstract Class<? extends WidgetUpdater> getUpdaterClass();

	public Bundle getExtraBundle(){
		return null;
	}
}
