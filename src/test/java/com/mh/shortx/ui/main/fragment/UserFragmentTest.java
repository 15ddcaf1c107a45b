/*
 * Opens the main screen on tab index 5 and checks the entries of the user fragment. For an admin,
 * the audit entry is visible and leads, through the CommonActivity page's ManagerPageFragment, to
 * a submissions list that holds post 7. Logged out, a table pairs each entry's view id with the
 * activity it must start and the "view" or "action" extra naming the page. The last entries check
 * an ACTION_VIEW intent, the share dialog and the night mode switch. Every tap first moves the
 * clock on and clears the click guard.
 */
package com.mh.shortx.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.ui.common.CommonActivity;
import com.mh.shortx.ui.dialog.share.ShareMediaDialogFragment;
import com.mh.shortx.ui.feedback.FeedbackActivity;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.setting.base.MenuItem;
import com.mh.shortx.ui.setting.page.ManagerPageFragment;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.favor.UserHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.user.UserManager;
import host.Backend;

/** The user tab's entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UserFragmentTest {

    /** A slow finger: the fast-click guard's last time may come from another test's clock. */
    public static void pastClickGuard() {
        // 400 ms on the main looper's clock takes the tap past the guard's window, and clearing
        // lastTag drops any tap recorded earlier.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        app.core.ObjectStore.getByType(app.platform.ClickGuard.class).lastTag = null;
    }

    public static void tap(View view) {
        pastClickGuard();
        view.performClick();
    }

    /**
     * Builds a new main screen on each call; idling commits the user tab's fragment so it can be
     * found by the current tab's tag.
     */
    static UserFragment openUserTab() {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.tabHost.selectIndex(5);
        ShadowLooper.idleMainLooper();
        return (UserFragment) main.getSupportFragmentManager().findFragmentByTag(main.currentTab.tag);
    }

    @After
    public void logout() {
        UserManager.getInstance().logout();
    }

    @Test
    public void anAdminGetsTheAuditEntryAndItsPage() {
        App.getInstance().getCoreInitializer().grantAgreement(App.getInstance());
        UserManager.getInstance().loginWithPassword("admin", "admin", null);
        // Login finishes asynchronously; the admin entry depends on the posts permission, so the
        // test waits for it.
        Backend.await(() -> UserManager.getInstance().hasPermission("app:posts:post"));
        UserFragment user = openUserTab();
        assertEquals(View.VISIBLE, user.adminView.getVisibility());
        tap(user.requireView().findViewById(R.id.id_widget_audit));
        // The intent that the tap queued on the application is used to build the next activity, so
        // the test moves between screens without a real launch.
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The audit page is the fragment in that activity's frame container.
        ManagerPageFragment audit = (ManagerPageFragment) page.getSupportFragmentManager().findFragmentById(R.id.frame);

        // 用户投稿 lists the users' submissions that wait for review, such as the stand-in's pending post 7.
        audit.onMenuItemSelected(new MenuItem("用户投稿", "posts_user"));
        // Selecting the menu item makes the page start the list activity; that intent is used to
        // build it.
        CommonDataViewActivity posts = Robolectric.buildActivity(CommonDataViewActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        Backend.await(() -> posts.getDataPresenter().getItemCount() > 0);
        // The scan for id 7 is the check: it stops only at post 7.
        int at = 0;
        while (((BaseFeedsBean) posts.getDataPresenter().getItem(at)).getId() != 7) at++;
    }

    @Test
    public void eachEntryOpensItsPage() {
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        // Logged out, the name view must show the app name.
        UserManager.getInstance().logout();
        // Saved so the toggle at the end can be checked and then undone.
        boolean night = app.isNightMode();
        UserFragment user = openUserTab();
        View root = user.requireView();
        assertEquals(app.getString(R.string.app_name), user.nameView.getText().toString());
        // no admin entry without the posts permission
        assertEquals(View.GONE, user.adminView.getVisibility());
        // the feedback SDK stand-in counts no unread answer
        assertTrue(user.faqHintView.getVisibility() != View.VISIBLE);

        // Each row holds the view id to tap, the activity class that must start, and the expected
        // page key, or null to skip the key check.
        Object[][] entries = {
                {R.id.user_container, UserAuthorizeActivity.class, null},
                {R.id.id_favor, UserHistoryActivity.class, "favor"},
                {R.id.id_history, UserHistoryActivity.class, "history"},
                {R.id.id_local_favor, UserHistoryActivity.class, "oldfavor"},
                {R.id.id_faq, FeedbackActivity.class, null},
                {R.id.setting, CommonActivity.class, "SettingPageFragment"},
                {R.id.id_setting, CommonActivity.class, "SettingPageFragment"},
                {R.id.id_widget_tool, CommonActivity.class, System.getProperty("host.server") + "/app/view/widget"},
                {R.id.id_publish, CommonDataViewActivity.class, null},
        };
        for (Object[] entry : entries) {
            tap(root.findViewById((Integer) entry[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            if (entry[2] != null) {
                // The key comes from "view" when that extra is present, otherwise from "action".
                String key = started.hasExtra("view") ? started.getStringExtra("view") : started.getStringExtra("action");
                assertEquals(entry[2], key);
            }
        }
        tap(root.findViewById(R.id.id_app_smo));
        // This entry opens a view intent, so only its action is checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        tap(root.findViewById(R.id.id_share));
        ShadowLooper.idleMainLooper();
        // The share dialog is shown on the fragment's child manager.
        assertNotNull(user.getChildFragmentManager().findFragmentByTag(ShareMediaDialogFragment.class.getSimpleName()));

        tap(root.findViewById(R.id.night_mode));
        assertEquals(!night, app.isNightMode());
        // Restores the saved mode so later tests start from it.
        app.setNightMode(night);
    }
}
