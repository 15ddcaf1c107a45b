/*
 * Logs in as admin, loads every page of the said list and finds post 29. A fresh share sheet is
 * used for each action: copy link, checked on the clipboard; add to subject, answered with a faked
 * activity result; and delete, routed through a callback that updates the list adapter. Server
 * state is checked with listed, which walks a list path page by page through the API client. The
 * second test forwards a post that has pictures, runs the queued download service by hand and
 * expects an activity of an outside package to start.
 */
package com.mh.shortx.ui.dialog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.mh.shortx.App;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.subject.SubjectSelectActivity;
import com.mh.shortx.ui.template.base.BaseDataViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import app.api.ApiService;
import app.list.RecyclerDataView;
import app.user.UserManager;
import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.module.download.DownloadService;
import host.Backend;
import network.ApiClient;

/** The share sheet of a post: for an admin, copy link, add to a subject, delete; for anyone, forward to the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ShareFeedsDialogFragmentTest {

    /**
     * Runs after each test so an admin login cannot carry over into other tests through the
     * UserManager singleton.
     */
    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    /**
     * Returns true as soon as any page of path holds a feed with the id, and false once a page
     * reports no more data. Because page starts as null, page 0 is always fetched. Every item is
     * cast to BaseFeedsBean, so the path must list feeds.
     */
    static boolean listed(String path, long id) {
        ResultItemsModel page = null;
        for (int i = 0; page == null || page.isHasData(); i++) {
            // Asks for page i with the other arguments fixed, and blocks until the first response
            // arrives.
            page = ApiClient.createService(ApiService.class).getItems(path, i, "", false, 0, "", 0).blockingFirst();
            for (Object o : page.getData()) {
                if (((BaseFeedsBean) o).getId() == id) return true;
            }
        }
        return false;
    }

    @Test
    public void copiesTheLinkAddsToASubjectAndDeletes() {
        UserManager.getInstance().loginWithPassword("admin", "admin", null);
        // Login finishes asynchronously; waiting for the delete permission makes sure the admin
        // rights are settled before any sheet is built.
        Backend.await(() -> UserManager.getInstance().hasPermission("app:posts:delete"));
        DataViewBean view = new DataViewBean("said", "心语", "app/lists/new?rid=1", new int[]{101, 10}, true, true,
                true, 1, false, "", "", 0);
        Intent intent = new Intent(App.getInstance(), CommonDataViewActivity.class).putExtra("data", view);
        CommonDataViewActivity activity = Robolectric.buildActivity(CommonDataViewActivity.class, intent).setup().get();
        RecyclerDataView list = activity.getDataPresenter();
        Backend.await(() -> list.getItemCount() > 0);
        // Loads the remaining pages so post 29 is in the adapter whichever page it is on.
        list.onLoadMore();
        Backend.await(() -> !list.getDataSource().hasMore());
        int position = 0;
        while (((BaseFeedsBean) list.getItem(position)).getId() != 29) position++;
        BaseFeedsBean post = (BaseFeedsBean) list.getItem(position);
        // An effectively final copy of the position, needed by the callbacks below.
        int at = position;

        ShareFeedsDialogFragment sheet = new ShareFeedsDialogFragment("feeds", "");
        // The callback passes each chosen action, together with the post's adapter position, to
        // handleFeedAction; this is how the list sees a delete.
        sheet.setActionCallback(a -> BaseDataViewActivity.handleFeedAction(list.getAdapter(), at, a)).showFor(activity.getSupportFragmentManager(), post);
        ShadowLooper.idleMainLooper();
        sheet.requireView().findViewWithTag("share_link").performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the title, the " 链接:" separator and the share URL, joined in that order.
        assertEquals(post.getTitle() + " 链接:" + post.getShareUrl(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh sheet with no action callback: the subject add is checked on the server, not in
        // the adapter.
        sheet = new ShareFeedsDialogFragment("feeds", "");
        sheet.showFor(activity.getSupportFragmentManager(), post);
        ShadowLooper.idleMainLooper();
        sheet.requireView().findViewWithTag("action_add_subject").performClick();
        // The sheet starts subject picking for a result. The test answers it itself with subject
        // id 2, as if that subject had been picked.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SubjectSelectActivity.class.getName(), pick.getComponent().getClassName());
        SubjectItemBean subject = new SubjectItemBean();
        subject.setId(2);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", subject));
        // The add reaches the server asynchronously, so the subject's list is polled until post 29
        // appears.
        Backend.await(() -> listed("app/subject/2", 29));

        sheet = new ShareFeedsDialogFragment("feeds", "");
        sheet.setActionCallback(a -> BaseDataViewActivity.handleFeedAction(list.getAdapter(), at, a)).showFor(activity.getSupportFragmentManager(), post);
        ShadowLooper.idleMainLooper();
        // The admin login also makes the sheet offer the topic update entry.
        assertNotNull(sheet.requireView().findViewWithTag("action_update_topic"));
        int count = list.getItemCount();
        sheet.requireView().findViewWithTag("action_delete").performClick();
        // The row leaves the adapter at once through the callback, without waiting for the server.
        assertEquals(count - 1, list.getItemCount());
        // On the server, the post leaves the said list and also the subject it was added to.
        Backend.await(() -> !listed("app/lists/new?rid=1", 29));
        assertFalse(listed("app/subject/2", 29));
        // Either case passes, because the dismissal's transaction may still be running.
        assertTrue(sheet.isRemoving() || !sheet.isAdded());
    }

    @Test
    public void forwardingToTheTimelineSavesThePictureThenOpensWechat() {
        App app = App.getInstance();
        // Saving the post's picture into the media store needs this permission, granted as the
        // user would.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DataViewBean view = new DataViewBean("said", "心语", "app/lists/new?rid=1", new int[]{101, 10}, true, true,
                true, 1, false, "", "", 0);
        Intent intent = new Intent(app, CommonDataViewActivity.class).putExtra("data", view);
        CommonDataViewActivity activity = Robolectric.buildActivity(CommonDataViewActivity.class, intent).setup().get();
        RecyclerDataView list = activity.getDataPresenter();
        Backend.await(() -> list.getItemCount() > 0);
        // Skips posts without pictures, because the forward goes through saving one.
        int at = 0;
        while (((FeedsSaidBean) list.getItem(at)).getIcons().isEmpty()) at++;

        ShareFeedsDialogFragment sheet = new ShareFeedsDialogFragment("feeds", "");
        sheet.showFor(activity.getSupportFragmentManager(), (BaseFeedsBean) list.getItem(at));
        ShadowLooper.idleMainLooper();
        sheet.requireView().findViewWithTag("circle").performClick();
        // The download service, as the system runs it, saves the picture into the media store.
        Intent save = shadowOf(app).getNextStartedService();
        // The service is created and handed the sheet's intent directly on the test thread,
        // instead of waiting for a real service start.
        Robolectric.buildService(DownloadService.class, save).create().get().onHandleIntent(save);
        ShadowLooper.idleMainLooper();
        // Once the picture is saved, the activity must start one in the package named here.
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
