/*
 * Drives MemberPayActivity for a freshly logged-in user. Two plans are listed with plan 2
 * preselected, and tapping the first view selects plan 1. Both the Alipay and the WeChat channel
 * end in a failure toast, and the screen stays open. The user detail then loaded from the server
 * still shows no membership and a zero expiry. payWith opens the channel menu from the pay button
 * and taps the row tagged with the channel name, and the @After logout keeps the login out of
 * later tests.
 */
package com.mh.shortx.ui.user.member;

import com.mh.shortx.ui.main.fragment.UserFragmentTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.user.UserManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import host.Backend;

/** Member pay: plans from the pay config, the channel menu, pay params from the server, the billing answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MemberPayActivityTest {

    /**
     * UserFragmentTest.tap does the tap. Idling afterwards runs the posted click handlers and
     * fragment transactions before the caller looks anything up.
     */
    static void tap(View view) {
        UserFragmentTest.tap(view);
        ShadowLooper.idleMainLooper();
    }

    private void payWith(MemberPayActivity pay, String channel) {
        tap(pay.findViewById(R.id.btn));
        // The menu is found by its class name used as tag, so it must have been shown under that
        // tag and committed by the idle in tap.
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) pay.getSupportFragmentManager()
                .findFragmentByTag(ItemMenuDialogFragment.class.getName());
        tap(menu.requireView().findViewWithTag(channel));
    }

    @After
    public void logout() {
        // other tests start logged out
        UserManager.getInstance().logout();
    }

    @Test
    public void unpaidAlipayAndWeChatWithoutTheAppLeaveTheUserAsHeWas() {
        App.getInstance().getCoreInitializer().grantAgreement(App.getInstance());
        Map<String, String> data = new HashMap<>();
        data.put("type", "weixin");
        // The nanoTime suffix gives each run a login code not used before.
        data.put("code", "h8-pay-" + System.nanoTime());
        UserManager.getInstance().login(data, null);
        Backend.await(() -> UserManager.getInstance().isLoggedIn());

        MemberPayActivity pay = Robolectric.buildActivity(MemberPayActivity.class).setup().get();
        assertEquals(2, pay.itemContainer.getChildCount());
        // Before any tap, the plan with id 2 is the selected one.
        assertEquals(2, pay.selectedItem.getId());
        tap(pay.itemContainer.getChildAt(0));
        assertEquals(1, pay.selectedItem.getId());
        assertEquals("普通用户", pay.memberView.getText().toString());

        payWith(pay, "alipay");
        // The channel answers on another thread, so this polls until the latest toast equals the
        // expected failure text.
        Backend.await(() -> "支付失败:支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        payWith(pay, "weixin");
        Backend.await(() -> "支付失败:未安装微信客户端!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // The server still has him as no member.
        UserDetailBean[] detail = {null};
        // The callback stores the detail in a one-element array because a lambda can only write
        // through a captured effectively final reference.
        UserManager.getInstance().loadUserDetail(d -> detail[0] = d);
        Backend.await(() -> detail[0] != null);
        assertFalse(detail[0].isMember());
        assertEquals(0, detail[0].getMember_expiry());
    }
}
