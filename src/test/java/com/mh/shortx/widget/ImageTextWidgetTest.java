/*
 * Follows a home-screen widget through its life under Robolectric. It is created with
 * ImageTextWidget's layout and drawn by AppWidgetService from queued job work. It is then
 * configured in WeightConfigureImageActivity, redrawn with a daily card from the server in the
 * chosen size and style, refreshed from its button, and deleted. SystemJobQueue records each
 * enqueued work intent in a static list, and runJobs drains that list into an AppWidgetService.
 * Because of this, every step that queues work needs runJobs before its views are read. A
 * TextWidget is also created to check that a widget without a configure screen still gets drawn.
 */
package com.mh.shortx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.common.localdb.LocalDb;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.widget.WidgetConfig;
import com.mh.shortx.widget.configure.WeightConfigureImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiService;
import app.core.ObjectStore;
import app.platform.ClickGuard;
import cn.quavatro.appwidget.AppWidgetService;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import network.ApiClient;

/**
 * Registering SystemJobQueue as a shadow routes every JobScheduler enqueue made in these tests
 * through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = ImageTextWidgetTest.SystemJobQueue.class)
public class ImageTextWidgetTest {

    /** The system's job queue (Robolectric's keeps the job, not its work): holds each work intent for runJobs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class SystemJobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static so runJobs can read it, and it outlives a single test, which is why
         * the test clears it first.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is kept before delegating, so Robolectric's own record of the job is
            // still made.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** What the system does with the queued work: it starts AppWidgetService and hands it each intent. */
    static void runJobs() {
        // setupService creates the service. Intents are taken from the front in queue order, and
        // work queued while handling is picked up by the same loop.
        AppWidgetService service = Robolectric.setupService(AppWidgetService.class);
        while (!SystemJobQueue.work.isEmpty()) service.onHandleWork(SystemJobQueue.work.remove(0));
        // Main-looper work posted during handling runs before the caller reads the widget's views.
        ShadowLooper.idleMainLooper();
    }

    static void choose(WeightConfigureImageActivity screen, int row, String item) {
        ObjectStore.getByType(ClickGuard.class).lastTag = null; // a pause longer than the fast-click guard's
        // Clicking a settings row opens an ItemMenuDialogFragment, and the idle commits it so
        // findFragmentByTag can see it.
        screen.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ItemMenuDialogFragment.class.getName());
        ViewGroup rows = menu.contentLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose text equals the item is clicked. contentEquals compares the String
            // with whatever CharSequence getText returns.
            if (item.contentEquals(((TextView) rows.getChildAt(i)).getText())) rows.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aWidgetIsAddedConfiguredDrawnFromTheServerRefreshedAndDeleted() throws Exception {
        App app = App.getInstance();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Clears work left over from other tests, since the list is static.
        SystemJobQueue.work.clear();
        // The launcher adds the widget; the system sends its provider APPWIDGET_UPDATE.
        int id = shadowOf(manager).createWidget(ImageTextWidget.class, R.layout.widget_view_image);
        runJobs();
        TextView text = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text);
        // Any non-empty text shows that the first update was drawn.
        assertTrue(text.getText().length() > 0);
        // The text-only widget (no configure screen) is drawn by the text builder.
        int textId = shadowOf(manager).createWidget(TextWidget.class, R.layout.widget_view_text);
        runJobs();
        assertTrue(((TextView) shadowOf(manager).getViewFor(textId).findViewById(R.id.appwidget_text)).getText().length() > 0);

        // The configure screen of widget_image_info.xml: daily cards, the largest text, bold.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WeightConfigureImageActivity screen = Robolectric.buildActivity(WeightConfigureImageActivity.class, configure).setup().get();
        choose(screen, R.id.id_widget_source, "每日寄语");
        choose(screen, R.id.id_widget_text_size, "特大号");
        choose(screen, R.id.id_widget_text_style, "粗体");
        // The confirm button saves the choices and finishes the screen with RESULT_OK and the
        // widget id.
        screen.findViewById(R.id.id_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The settings are stored in LocalDb under widget_config_ followed by the widget id, with
        // daily as the source.
        assertEquals("daily", ((WidgetConfig) LocalDb.getInstance().get("widget_config_" + id)).getSource());
        // Runs the work queued by the confirm so the widget is redrawn with the new settings.
        runJobs();

        List<String> daily = new ArrayList<>();
        // Fetches the daily feed directly, blocking on the first answer. The widget's text only
        // has to be one of these titles, not a particular one.
        for (FeedsDailyBean card : ApiClient.createService(ApiService.class).getDailyFeeds().blockingFirst().getData()) {
            daily.add(card.getTitle());
        }
        View widget = shadowOf(manager).getViewFor(id);
        text = widget.findViewById(R.id.appwidget_text);
        assertTrue(daily.contains(text.getText().toString()));
        // The expected size is 18 sp converted with the device's metrics; for example, with a
        // scaled density of 2.0 that gives 36 px. The 0.01 delta absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
        // Masking with BOLD passes for both BOLD and BOLD_ITALIC.
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle() & Typeface.BOLD);

        // Its refresh button: WidgetUpdateReceiver queues a refresh, which draws a daily card again.
        widget.findViewById(R.id.appwidget_refresh).performClick();
        ShadowLooper.idleMainLooper();
        // Nothing has run the queue since the click, so element 0 is the refresh work and its
        // action extra reads refresh.
        assertEquals("refresh", SystemJobQueue.work.get(0).getStringExtra(AppWidgetService.EXTRA_ACTION));
        runJobs();
        text = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text);
        assertTrue(daily.contains(text.getText().toString()));

        // Removing it from the home screen drops its config and content.
        shadowOf(manager).getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNull(LocalDb.getInstance().get("widget_config_" + id));
        // Both the widget_config_ and the widget_cache_ entries for this id must be gone.
        assertNull(LocalDb.getInstance().get("widget_cache_" + id));
    }
}
