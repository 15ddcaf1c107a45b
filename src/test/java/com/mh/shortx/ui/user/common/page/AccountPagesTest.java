/*
 * Covers account pages reached from the settings screen, working against the backend. login signs
 * in through UserManager with a typed credential and waits for both the login callback and the
 * user detail. page and next read the fragment in R.id.frame and build the next CommonActivity
 * from the last started intent. The single test cancels a QQ account and checks that the server no
 * longer knows it, then logs in by WeChat and binds QQ, then logs out from settings. The binding
 * step comes after the cancellation, which removed the account tied to that QQ identity.
 */
package com.mh.shortx.ui.user.common.page;

import static com.mh.shortx.ui.main.fragment.UserFragmentTest.pastClickGuard;
import static com.mh.shortx.ui.main.fragment.UserFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.ui.common.CommonActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiService;
import app.user.UserManager;
import host.Backend;
import navigation.PageRouter;
import network.ApiClient;

/** Account pages from the settings: cancellation, binding QQ, logout, against the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountPagesTest {

    /**
     * ListView rows are clicked through performItemClick instead of touch, but still after the
     * click-guard wait. The position is also used as the child index and the id, so the row must
     * be laid out at that child index.
     */
    static void tapRow(ListView rows, int position) {
        pastClickGuard();
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    /**
     * Returns the uid of the session once both the login and the user detail have completed.
     */
    static long login(String type, String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put(key, value);
        // A one-element array lets the callback lambda write a result that the waiting loop can
        // read.
        String[] answer = {null};
        UserManager.getInstance().login(data, (ok, msg, token) -> answer[0] = ok + " " + msg);
        Backend.await(() -> answer[0] != null);
        // The ok flag and message are joined by a space; "true " means success with an empty
        // message, so any message text fails the test.
        assertEquals("true ", answer[0]);
        UserDetailBean[] detail = {null};
        // Waits for the detail so the pages opened afterwards see a fully loaded user.
        UserManager.getInstance().loadUserDetail(d -> detail[0] = d);
        Backend.await(() -> detail[0] != null);
        return UserManager.getInstance().getUid();
    }

    static Fragment page(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static CommonActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    @Test
    public void cancellingTheQqAccountFreesQqForBindingToAnotherAccountThenLogout() {
        App app = App.getInstance();
        app.getCoreInitializer().grantAgreement(app);
        // Uses the fixed QQ open id that the Tencent class exposes.
        long qqUser = login("qq", "openid", Tencent.TEST_OPENID);
        PageRouter.openSettingPage(app);
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Looked up once; the settings activity stays alive under the account pages, so this same
        // row is tapped again later.
        View accountRow = page(settings).requireView().findViewById(R.id.id_account);

        // Account page -> 注销账号 -> tick, confirm.
        tap(accountRow);
        CommonActivity account = next(settings);
        ListView rows = page(account).requireView().findViewById(R.id.listView);
        // The test taps row 2 of the account list to reach the cancellation page; row 1 is the QQ
        // binding row.
        tapRow(rows, 2);
        CancelUserPageFragment cancel = (CancelUserPageFragment) page(account);
        tap(cancel.agreementView);
        tap(cancel.stepButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The session ends once the server has processed the confirmed cancellation.
        Backend.await(() -> !UserManager.getInstance().isLoggedIn());
        // The server dropped the account.
        assertEquals("用户不存在", ApiClient.createService(ApiService.class).getUserDetail(qqUser).blockingFirst().getMsg());

        // A WeChat account binds QQ (QQ stand-in -> server) and the row says so.
        login("weixin", "code", "h8-bind-" + System.nanoTime());
        // The account row is tapped again for the new WeChat user, and next takes the intent that
        // tap started.
        tap(accountRow);
        account = next(settings);
        rows = page(account).requireView().findViewById(R.id.listView);
        assertEquals("去绑定", ((TextView) rows.getChildAt(1).findViewById(R.id.tip)).getText().toString());
        tapRow(rows, 1);
        // rows is reassigned above, so a final copy is made for the wait lambda to capture.
        ListView bound = rows;
        Backend.await(() -> "已绑定".equals(((TextView) bound.getChildAt(1).findViewById(R.id.tip)).getText().toString()));
        UserDetailBean[] detail = {null};
        UserManager.getInstance().loadUserDetail(d -> detail[0] = d);
        Backend.await(() -> detail[0] != null);
        // Both authorizations must appear on a freshly loaded detail, not on the cached one.
        assertTrue(detail[0].isAuthorization(15) && detail[0].isAuthorization(11));

        // Logout from the settings.
        TextView logout = page(settings).requireView().findViewById(R.id.id_btn);
        tap(logout);
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After logout the logout button itself is hidden.
        assertEquals(View.GONE, logout.getVisibility());
    }
}
