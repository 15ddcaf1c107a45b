/*
 * Resolves the AppWidgetManager for the context and passes it, with the action, config and widget
 * ids, to the subclass's onUpdate, which does the actual update.
 */
package app.widget2;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

/**
 * 桌面小部件
 */

public abstract class WidgetUpdater {
    /**
     * 子类继承 onUpdate 完成更新
     */
    public final void updateWidgets(Context context, String action, Bundle config, int... ids) {
        this.onUpdate(context, AppWidgetManager.getInstance(context), action, config, ids);
    }

    public abstract void onUpdate(Context context, AppWidgetManager manager, String action, Bundle config, int... ids);
}
