/*
 * Checks the login screen reached from the member entry of the user tab. Each test starts at index
 * 5 of a fresh MainViewActivity, with agreement granted and no session. It taps the member row and
 * builds UserAuthorizeActivity from the intent that tap started. QQ login needs the agreement box
 * ticked first, then goes through the server, updates the user tab's name, and lets the waiting
 * member entry start MemberPayActivity. WeChat login fails on a device without WeChat, and once
 * the screen is closed nothing is started on the caller.
 */
package com.mh.shortx.ui.user.authorize;

import static com.mh.shortx.ui.main.fragment.UserFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.main.fragment.UserFragment;
import com.mh.shortx.ui.user.member.MemberPayActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import app.user.UserManager;
import host.Backend;

/** Login: the agreement tick, QQ (stand-in) or WeChat (real SDK, no WeChat on the device), the server, the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UserAuthorizeActivityTest {

    /**
     * Kept so the tests can read the intents started from the main activity after the login screen
     * closes.
     */
    private MainViewActivity main;
    private UserFragment user;

    @After
    public void logout() {
        // other tests start logged out
        UserManager.getInstance().logout();
    }

    @Before
    public void startAtTheUserTab() {
        // Agreement and logout come before the activity is built, so the user tab first renders
        // the logged-out state.
        App.getInstance().getCoreInitializer().grantAgreement(App.getInstance());
        UserManager.getInstance().logout();
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // Index 5 is the last of the six main tabs; idling lets its fragment be added before the
        // lookup by tag.
        main.tabHost.selectIndex(5);
        ShadowLooper.idleMainLooper();
        user = (UserFragment) main.getSupportFragmentManager().findFragmentByTag(main.currentTab.tag);
    }

    private UserAuthorizeActivity openLoginFromTheMemberEntry() {
        // Logged out, the member entry is expected to start the login screen, which the assertion
        // below confirms.
        tap(user.requireView().findViewById(R.id.id_member));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(UserAuthorizeActivity.class, login).setup().get();
    }

    @Test
    public void qqLoginGoesThroughTheServerToTheUserDetailAndBackToTheWaitingCaller() {
        UserAuthorizeActivity login = openLoginFromTheMemberEntry();

        // Without the agreement ticked nothing starts.
        tap(login.findViewById(R.id.qq_login));
        assertEquals("请勾选并同意下方用户及隐私协议", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());

        tap(login.findViewById(R.id.copyright));
        // Tapping the agreement text sets the agreed flag that the login buttons check before
        // starting.
        assertTrue(login.agreed);
        tap(login.findViewById(R.id.qq_login));
        // The screen closing is taken as the end of the server round trip.
        Backend.await(login::isFinishing);

        UserManager manager = UserManager.getInstance();
        assertTrue(manager.isLoggedIn());
        // The member entry asks for no user detail before the screen closes (load_info false); it follows.
        Backend.await(() -> manager.getUserDetail() != null && manager.getUserDetail().getName().equals(user.nameView.getText().toString()));
        UserDetailBean detail = manager.getUserDetail();
        // The detail the server returns must belong to the uid the session holds.
        assertEquals(manager.getUid(), detail.getId());
        // The user page heard the update and shows the server's user.
        assertEquals(detail.getName(), user.nameView.getText().toString());
        // The caller that waited for the login (the member entry) goes on.
        assertEquals(MemberPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatLoginOnADeviceWithoutWeChatFailsAndCallsNobody() {
        UserAuthorizeActivity login = openLoginFromTheMemberEntry();
        tap(login.findViewById(R.id.copyright));
        tap(login.findViewById(R.id.wx_login));
        ShadowLooper.idleMainLooper();

        assertEquals("授权失败:未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        tap(login.findViewById(R.id.close));
        assertTrue(login.isFinishing());
        // Null means the failed attempt started nothing on the waiting caller.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
