/*
 * Runs favourites end to end through the real App and the test Backend. A visitor's favour lands
 * in the local CacheDatabase. A signed-in user creates a bucket, favours a post into it, views
 * that bucket in UserFavorActivity and deletes it. The helpers tap views and idle the main looper
 * so that dialogs and fragments exist before they are looked up. Backend.await polls until
 * asynchronous server replies have landed.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.cell.feed.BaseFeedsCell;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.dialog.favor.FavorBucketDialog;
import com.mh.shortx.ui.dialog.favor.FavorBucketEditDialog;
import com.mh.shortx.ui.template.base.FeedTapRoutingTest;
import com.mh.shortx.ui.user.favor.UserFavorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.list.RecyclerDataView;
import app.local.db.CacheDatabase;
import app.ui.favor.FavorBucketPopup;
import app.user.UserManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import host.Backend;

/** Favourites: a visitor's stay on the phone; a user's go to the server, into a bucket of their own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FavorManagerTest {

    @After
    public void logout() {
        // Logging out after each test keeps a sign-in from carrying over into the next test, which
        // shares the App.
        UserManager.getInstance().logout();
    }

    static void click(View view) {
        // pastClickGuard runs before each click. Idling the main looper afterwards lets the
        // click's posted work, such as showing a dialog, finish before the next step.
        FeedTapRoutingTest.pastClickGuard();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Dialog fragments are looked up by their simple class name, the tag they are shown under.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    static void pick(ListView list, int position) {
        FeedTapRoutingTest.pastClickGuard();
        // No row view is passed, only the position and its adapter id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the favour button of the first row of the said list and returns the bucket picker that opens. */
    static FavorBucketDialog tapFavor(CommonDataViewActivity activity) {
        RecyclerDataView list = activity.getDataPresenter();
        // Row 0 must already be laid out, or findViewHolderForAdapterPosition returns null.
        BaseFeedsCell.ViewHolder row = (BaseFeedsCell.ViewHolder) list.getRecyclerView().findViewHolderForAdapterPosition(0);
        FeedTapRoutingTest.tap(activity, row.favor);
        return dialog(activity, FavorBucketDialog.class);
    }

    @Test
    public void aVisitorsFavourIsKeptInTheLocalDatabase() {
        UserManager.getInstance().logout(); // whoever an earlier test left signed in
        CommonDataViewActivity activity = FeedTapRoutingTest.open("app/lists/new?rid=1", 101);
        BaseFeedsBean post = (BaseFeedsBean) activity.getDataPresenter().getItem(0);
        FavorBucketDialog picker = tapFavor(activity);
        Backend.await(() -> picker.listView.getCount() == 1); // a visitor has the default bucket only
        pick(picker.listView, 0);
        // The post is marked favoured in memory, and the visitor table holds it too.
        assertTrue(post.isFavor());
        assertTrue(CacheDatabase.getInstance().hasVisitorFavor(post));
    }

    @Test
    public void aUserFavoursIntoANewBucketListsItThereAndDeletesTheBucket() {
        // Sign-in completes asynchronously, so the test waits for isLoggedIn before opening the
        // list.
        UserManager.getInstance().loginWithPassword("writer", "123456", null);
        Backend.await(() -> UserManager.getInstance().isLoggedIn());
        CommonDataViewActivity activity = FeedTapRoutingTest.open("app/lists/new?rid=1", 101);
        BaseFeedsBean post = (BaseFeedsBean) activity.getDataPresenter().getItem(0);
        FavorBucketDialog picker = tapFavor(activity);
        // The id_put view in the picker opens the dialog for a new bucket.
        click(picker.requireView().findViewById(R.id.id_put));
        FavorBucketEditDialog edit = dialog(activity, FavorBucketEditDialog.class);
        // The nanoTime suffix keeps bucket names from repeated runs apart. For example, a nanoTime
        // ending in 1234567 gives "夹34567".
        String name = "夹" + System.nanoTime() % 100000;
        edit.nameEdit.setText(name);
        click(edit.doneButton);
        // The favour into the new bucket lands only after a server reply, hence the wait on
        // isFavor.
        Backend.await(() -> post.isFavor());
        // The user's favour is also cached locally, under their uid.
        assertTrue(CacheDatabase.getInstance().hasFavor(UserManager.getInstance().getUid(), post));

        UserFavorActivity favors = Robolectric.buildActivity(UserFavorActivity.class).setup().get();
        Backend.await(() -> favors.getDataPresenter().getItemCount() > 0);
        // The default bucket can't be edited or deleted (no bucket chosen yet: deleting it crashed).
        assertEquals(View.GONE, favors.rightButton.getVisibility());
        // Tapping the title opens the bucket popup, whose list is filled asynchronously.
        click(favors.titleView);
        FavorBucketPopup popup = (FavorBucketPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Backend.await(() -> popup.adapter.getCount() > 1);
        // The popup is scanned for the bucket just made, rather than expecting it at a fixed
        // position.
        int at = 0;
        while (!name.equals(popup.adapter.getItem(at).getName())) at++;
        FavorBucketBean bucket = popup.adapter.getItem(at);
        pick(popup.listView, at);
        assertEquals(name, favors.titleView.getText().toString());
        // The list reloads for the chosen bucket. Waiting for isLoading to turn false ensures item
        // 0 comes from that bucket's page.
        Backend.await(() -> favors.getDataPresenter().getItemCount() > 0 && !favors.getDataPresenter().getDataSource().isLoading());
        assertEquals(post.getId(), ((BaseFeedsBean) favors.getDataPresenter().getItem(0)).getId());
        // The list's query parameter names the chosen bucket by its id.
        assertEquals("bid=" + bucket.getId(), favors.bucketParam);

        // The right button opens the bucket's item menu, which is shown under its full class name
        // as the tag.
        click(favors.rightButton);
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) favors.getSupportFragmentManager()
                .findFragmentByTag(ItemMenuDialogFragment.class.getName());
        click(menu.requireView().findViewWithTag("delete"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this confirmation dialog, the negative button carries out the deletion.
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        // After the deletion the list returns to the default bucket, with an empty parameter and
        // the default title.
        Backend.await(() -> "".equals(favors.bucketParam));
        assertEquals("我的收藏", favors.titleView.getText().toString());
        Backend.await(() -> !favors.getDataPresenter().getDataSource().isLoading());
        // Neither switch started a load-more while the refresh ran.
        assertFalse(ShadowToast.showedToast("数据正在加载中,请勿频繁操作!"));
        // The bucket's favourites went with it.
        for (int i = 0; i < favors.getDataPresenter().getItemCount(); i++) {
            Object item = favors.getDataPresenter().getItem(i);
            assertFalse(item instanceof BaseFeedsBean && ((BaseFeedsBean) item).getId() == post.getId());
        }
    }
}
