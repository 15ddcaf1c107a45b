/*
 * Checks that a tap on part of a feed row reaches the handler for that part: copy to clipboard,
 * share dialog, poster editor, essay page or photo viewer. open builds a CommonDataViewActivity
 * for a list path and cell type and waits for rows. tap sends a down/up pair through the window's
 * decor view, so the touch goes through view hit-testing instead of calling click handlers
 * directly. Both helpers are public static and are reused by other test classes. tap calls
 * pastClickGuard first because the app ignores taps that come too close together in wall-clock
 * time.
 */
package com.mh.shortx.ui.template.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.cell.feed.FeedsSaidCell;
import com.mh.shortx.module.drawing.DrawingPagerActivity;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.essay.EssayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.list.RecyclerDataView;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.component.photos.PhotoActivity;
import host.Backend;

/** A tap on a feed row does what the spot it lands on stands for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FeedTapRoutingTest {

    /** A list page of the given path and cell, with its first page shown. */
    public static CommonDataViewActivity open(String path, int cell) {
        // The int array starts with the cell type; only path and cell differ between callers, and
        // every other DataViewBean field is fixed.
        DataViewBean bean = new DataViewBean("t", "t", path, new int[]{cell, 10}, true, true, true, 1, false, "", "", 0);
        Intent intent = new Intent(App.getInstance(), CommonDataViewActivity.class).putExtra("data", bean);
        CommonDataViewActivity activity = Robolectric.buildActivity(CommonDataViewActivity.class, intent).setup().get();
        RecyclerDataView list = activity.getDataPresenter();
        // Waits until at least one row view exists, since callers look up the holder at position 0
        // right away.
        Backend.await(() -> list.getRecyclerView().getChildCount() > 0);
        return activity;
    }

    /** The app drops a tap that comes within 300 ms (wall clock) of the one before. */
    public static void pastClickGuard() {
        try {
            // 350 ms clears the 300 ms window by 50 ms of real time; advancing the looper's clock
            // alone would not count.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** A finger down and up on the middle of the view's visible part, through the window as a touch arrives. */
    public static void tap(Activity activity, View view) {
        pastClickGuard();
        // A second apart on the looper's clock too: the list lays out what just arrived, and no double tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only the visible rectangle of the view is used, so a partly scrolled view is hit where
        // it actually shows, and both events land on its center.
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        // Both events carry down time t, and the up event is stamped 50 ms later, giving a short
        // press.
        long t = SystemClock.uptimeMillis();
        // Dispatching from the decor view lets parents intercept and hit-test as for a real touch.
        // The hidden-picture check at the end depends on this.
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers and anything they post before the caller inspects the results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapsCopyShareOrMakeAPosterOrOpenTheEssay() {
        CommonDataViewActivity said = open("app/lists/new?rid=1", 101);
        RecyclerDataView list = said.getDataPresenter();
        // The cast assumes cell 101 renders FeedsSaidCell rows, whose holder exposes the copy,
        // share and poster views.
        FeedsSaidCell.ViewHolder row = (FeedsSaidCell.ViewHolder) list.getRecyclerView().findViewHolderForAdapterPosition(0);
        BaseFeedsBean first = (BaseFeedsBean) list.getItem(0);

        tap(said, row.copy);
        ClipboardManager clip = (ClipboardManager) said.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first.getTitle(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        tap(said, row.share);
        DialogFragment share = (DialogFragment) said.getSupportFragmentManager().findFragmentByTag("ShareFeedsDialogFragment");
        assertNotNull(share);
        share.dismissAllowingStateLoss();

        tap(said, row.poster);
        Intent poster = shadowOf(said).getNextStartedActivity();
        assertEquals(DrawingPagerActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals(first.getTitle(), poster.getStringExtra("text"));

        // A second list with cell 103 gives rows whose whole view opens the essay.
        CommonDataViewActivity essays = open("app/lists/new?rid=8", 103);
        tap(essays, essays.getDataPresenter().getRecyclerView().getChildAt(0));
        Intent essay = shadowOf(essays).getNextStartedActivity();
        assertEquals(EssayActivity.class.getName(), essay.getComponent().getClassName());
        // Reference equality: the started intent must carry the very item object held by the list.
        assertTrue(essay.getSerializableExtra("data") == essays.getDataPresenter().getItem(0));
    }

    @Test
    public void aPictureTapOpensThePhotoViewer() {
        CommonDataViewActivity said = open("app/lists/new?rid=1", 101);
        RecyclerDataView list = said.getDataPresenter();
        int at = 0;
        while (((FeedsSaidBean) list.getItem(at)).getIcons().isEmpty()) at++;
        list.getRecyclerView().scrollToPosition(at);
        // A second of looper time lets the scroll lay out the row before its holder is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FeedsSaidCell.ViewHolder row = (FeedsSaidCell.ViewHolder) list.getRecyclerView().findViewHolderForAdapterPosition(at);
        tap(said, row.itemView.findViewById(R.id.icon));
        assertEquals(PhotoActivity.class.getName(), shadowOf(said).getNextStartedActivity().getComponent().getClassName());

        // Once the row is reused without a picture, its hidden picture no longer takes the taps where it was.
        row.itemView.findViewById(R.id.id_icon_container).setVisibility(View.GONE);
        // The tap lands where the gone container was and must reach the copy button, so the
        // clipboard holds this row's title.
        tap(said, row.copy);
        ClipboardManager clip = (ClipboardManager) said.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((BaseFeedsBean) list.getItem(at)).getTitle(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
