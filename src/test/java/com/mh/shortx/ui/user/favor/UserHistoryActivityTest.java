/*
 * Checks both tabs of UserHistoryActivity against the local server. A feed row stays on screen for
 * a while and is then scrolled away; it must be written to the look history and listed in tab 0. A
 * favourite serialized into the favs table of FavoriteDbHelper's database must be shown, read-only
 * and marked as favoured, in tab 1. The page helper switches the pager and returns the data view
 * of the fragment whose key matches that tab. Backend.await runs the main looper until background
 * writes and server answers have landed.
 */
package com.mh.shortx.ui.user.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.Fragment;

import com.mh.shortx.App;
import com.mh.shortx.model.bean.app.FeedsDataBean;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.template.base.FeedTapRoutingTest;
import com.mh.shortx.ui.user.common.page.loader.LoaderPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import app.favorite.db.FavoriteDbHelper;
import app.list.RecyclerDataView;
import app.local.db.CacheDatabase;
import app.user.UserManager;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;
import host.Backend;

/** A post seen for a while goes to the history tab; favourites of the earlier version show in their own tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UserHistoryActivityTest {

    /**
     * Returns the data view of one tab. Setting the item without a smooth scroll and then idling
     * the main looper lets the pager create that page's fragment. Every fragment in the manager is
     * cast to LoaderPageFragment. A match is found by comparing its data bean key with the
     * adapter's bean at the same index.
     */
    static RecyclerDataView page(UserHistoryActivity activity, int index) {
        activity.viewPager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            LoaderPageFragment p = (LoaderPageFragment) f;
            if (p.getDataBean().getKey().equals(((DataViewFragmentStatePagerAdapter) activity.viewPager.getAdapter()).getBeans().get(index).getKey())) {
                return p.getDataPresenter();
            }
        }
        // Reached when no created fragment carries the key of that tab's bean.
        throw new AssertionError("no page " + index);
    }

    @Test
    public void seenPostsAndOldFavouritesAreListed() throws Exception {
        UserManager.getInstance().logout(); // a visitor's history: whoever an earlier test left signed in
        // FeedTapRoutingTest.open builds the list screen for this route, and item 0 is the row
        // whose viewing time is measured.
        CommonDataViewActivity said = FeedTapRoutingTest.open("app/lists/new?rid=1", 101);
        BaseFeedsBean seen = (BaseFeedsBean) said.getDataPresenter().getItem(0);
        Thread.sleep(3600); // the cells time the stay by the wall clock
        said.getDataPresenter().getRecyclerView().scrollBy(0, 5000); // the row leaves the screen
        // The history entry is written off the main thread, so this polls CacheDatabase until it
        // has the seen id. Without the wait, the history tab could open before the row is stored.
        Backend.await(() -> CacheDatabase.getInstance().hasLookHistory(-1, seen.getId()));

        // A favourite kept by the earlier version of the app, in its own database.
        SQLiteDatabase old = FavoriteDbHelper.getInstance().getWritableDatabase();
        // The table is created here with the uid and data blob columns that the favourites tab
        // reads.
        old.execSQL("create table favs (_id integer primary key autoincrement, uid integer, data blob)");
        FeedsDataBean kept = new FeedsDataBean();
        kept.setId(777);
        kept.setTitle("旧版本收藏的一句");
        kept.setIcon(System.getProperty("host.server") + "/img/red.png");
        kept.setW(640);
        kept.setH(400);
        // The bean is stored as Java serialization bytes, so writeObject needs FeedsDataBean to be
        // Serializable, or it throws NotSerializableException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(kept);
        }
        ContentValues row = new ContentValues();
        // The row is stored with uid 0 while no user is signed in.
        row.put("uid", 0);
        row.put("data", bytes.toByteArray());
        old.insert("favs", null, row);

        // setup runs create, start, post-create, resume and visible, so the pager adapter exists
        // before its count is read.
        UserHistoryActivity history = Robolectric.buildActivity(UserHistoryActivity.class).setup().get();
        // Exactly two tabs: index 0 is the history and index 1 the kept favourites, as the page
        // calls below expect.
        assertEquals(2, history.viewPager.getAdapter().getCount());
        RecyclerDataView seenPage = page(history, 0);
        Backend.await(() -> seenPage.getItemCount() > 0);
        boolean listed = false; // other rows may have been on screen as long
        for (int i = 0; i < seenPage.getItemCount(); i++) {
            Object item = seenPage.getItem(i);
            // The |= keeps the flag true once any row matches both id and title, so it doesn't
            // matter where the seen row sits in the list.
            listed |= item instanceof BaseFeedsBean && ((BaseFeedsBean) item).getId() == seen.getId()
                    && seen.getTitle().equals(((BaseFeedsBean) item).getTitle());
        }
        assertTrue(listed);

        RecyclerDataView oldPage = page(history, 1);
        Backend.await(() -> oldPage.getItemCount() > 0);
        // The test inserts only this one favourite, so it is expected at position 0.
        BaseFeedsBean favour = (BaseFeedsBean) oldPage.getItem(0);
        assertEquals("旧版本收藏的一句", favour.getTitle());
        assertEquals(-999L, favour.getTid()); // read-only: the share sheet and the favour button leave it alone
        assertTrue(favour.isFavor());
    }
}
