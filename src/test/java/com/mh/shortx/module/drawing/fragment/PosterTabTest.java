/*
 * Walks the poster tab of the main screen. After the agreement is granted, the fourth tab is
 * selected, its bucket pager is checked and the first resumed grid page is read. The heart on the
 * first cover is then tapped to add, and later remove, a favourite in the local cache database,
 * with the favourites screen checked in between.
 */
package com.mh.shortx.module.drawing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.DrawingPagerActivityTest;
import com.mh.shortx.module.drawing.FragmentContainerActivity;
import com.mh.shortx.module.drawing.adapter.PosterDataRecyclerAdapter;
import com.mh.shortx.module.drawing.bean.PosterBean;
import com.mh.shortx.ui.main.MainViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.local.db.CacheDatabase;
import app.user.UserManager;
import host.Backend;

/** The poster tab (4th main tab): bucket pages from the data pack, covers, the heart and my favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp-xhdpi")
public class PosterTabTest {

    /**
     * A finger down and up at the view's centre, given to the list that holds it (the main screen's
     * first-run guides cover the window), with the screen coordinates as the raw ones.
     */
    static void tap(View list, View v) {
        DrawingPagerActivityTest.pastClickGuard();
        // at takes the view's window position and origin the list's; the tap point is the view's
        // centre in window coordinates.
        int[] at = new int[2], origin = new int[2];
        v.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // obtain sets both the local and the raw position to the window point.
            MotionEvent e = MotionEvent.obtain(down, down + 50, action, x, y, 0);
            // Shifting by the list's origin makes the local position list-relative, while
            // offsetLocation leaves the raw position at the window point.
            e.offsetLocation(-origin[0], -origin[1]);
            list.dispatchTouchEvent(e);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bucketsShowCoversAndTheHeartKeepsAFavouriteInTheLocalDatabase() {
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // Index 3 is the fourth tab. Idling lets the tab's fragment be added so it can be found by
        // the current tab's tag.
        main.tabHost.selectIndex(3);
        ShadowLooper.idleMainLooper();
        PosterBucketFragment tab = (PosterBucketFragment) main.getSupportFragmentManager().findFragmentByTag(main.currentTab.tag);
        Backend.await(() -> tab.pageAdapter.getCount() > 0);

        // The added recommended bucket first, then the pack's buckets.
        assertEquals(4, tab.pageAdapter.getCount());
        assertEquals("推荐", tab.pageAdapter.getBuckets().get(0).getTitle());
        assertEquals("热门", tab.pageAdapter.getBuckets().get(1).getTitle());
        PosterDataFragment page = null;
        // Of the child fragments, a resumed PosterDataFragment is taken as the visible page; if
        // several were resumed, the last one would win.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof PosterDataFragment && f.isResumed()) page = (PosterDataFragment) f;
        }
        // A copy that is never reassigned, so the lambda below may capture it.
        PosterDataFragment first = page;
        Backend.await(() -> ((RecyclerView) first.requireView()).getChildCount() > 0);
        assertEquals(5, first.adapter.getItemCount());

        RecyclerView grid = (RecyclerView) first.requireView();
        PosterDataRecyclerAdapter.ViewHolder cell = (PosterDataRecyclerAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(0);
        PosterBean poster = first.adapter.getItem(0);
        long uid = UserManager.getInstance().getUid();
        // The record is keyed by user id, 0 and the poster id, and the favourite must not exist
        // before the tap.
        assertFalse(CacheDatabase.getInstance().hasPosterRecord(uid, 0, poster.getId()));
        tap(grid, cell.favorView);
        // The heart shows as selected at once, while the database write is awaited below.
        assertTrue(cell.favorView.isSelected());
        Backend.await(() -> CacheDatabase.getInstance().hasPosterRecord(uid, 0, poster.getId()));

        // The toolbar heart opens my favourites, which lists the kept poster.
        tab.requireView().findViewById(R.id.right).performClick();
        // The favourites screen is a container activity whose cls extra names the fragment it
        // hosts.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PosterUserFavorFragment.class, next.getSerializableExtra("cls"));
        FragmentContainerActivity favor = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        PosterUserFavorFragment favorPage = (PosterUserFavorFragment) favor.getSupportFragmentManager().getFragments().get(0);
        Backend.await(() -> favorPage.adapter.getItemCount() > 0);
        assertEquals(poster.getId(), favorPage.adapter.getItem(0).getId());

        // A second tap on the heart takes the favourite back out.
        tap(grid, cell.favorView);
        Backend.await(() -> !CacheDatabase.getInstance().hasPosterRecord(uid, 0, poster.getId()));
    }
}
