/*
 * Drives the settings screens under Robolectric. Each test routes a page name through PageRouter,
 * builds the CommonActivity from the intent the router recorded, and reads the fragment in
 * R.id.frame after idling the main looper. The first test flips stored settings, clears the cache,
 * walks into two sub-pages and then revokes consent. The second checks that the feedback form
 * rejects an empty text and that a filled one reaches the backend and closes the screen. Consent
 * is granted before each test so that pages open without the agreement flow.
 */
package com.mh.shortx.ui.setting.page;

import static com.mh.shortx.ui.main.fragment.UserFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.AppParamConfig;
import com.mh.shortx.ui.common.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import host.Backend;
import navigation.PageRouter;

/** The settings pages through PageRouter and CommonActivity; the feedback form to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SettingPagesTest {

    /**
     * Set by open and read by page; it holds the activity of the page routed last in the test.
     */
    private CommonActivity activity;

    /**
     * Runs before every test so the core initializer counts the user as agreed, which is the
     * starting state the revocation step at the end of the first test relies on.
     */
    @Before
    public void agree() {
        App.getInstance().getCoreInitializer().grantAgreement(App.getInstance());
    }

    /**
     * Routing only records an intent on the application's shadow. This takes that next started
     * intent and sets up a CommonActivity from it, so open pairs with exactly one routed page.
     */
    private Fragment open(String page) {
        PageRouter.openPage(App.getInstance(), page, null);
        activity = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
        return page();
    }

    private Fragment page() {
        // Fragment transactions and posted work run on the main looper, so it is idled before the
        // lookup. Without this, a just-replaced page would not yet be in R.id.frame.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void switchesVideoModeCacheClearAndSubPages() {
        View root = open("SettingPageFragment").requireView();
        AppParamConfig settings = App.getInstance().getSettings();
        // The switch toggles, so the expected value is the negation of whatever was stored before
        // the tap rather than a fixed value.
        boolean copy = settings.isCopyAutoImage();
        tap(root.findViewById(R.id.switch_button_copy_image));
        assertEquals(!copy, App.getInstance().getSettings().isCopyAutoImage());

        tap(root.findViewById(R.id.id_video_mode));
        // Item 2 of the video mode list is expected to store play mode 2 and to set the label
        // shown under the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, App.getInstance().getSettings().getVideoPlayMode());
        assertEquals("总是自动播放", ((TextView) root.findViewById(R.id.id_video_mode_text)).getText().toString());

        tap(root.findViewById(R.id.id_clear_cache));
        assertEquals("开始清理缓存...", ShadowToast.getTextOfLatestToast());
        // Each poll advances the main looper by 200 ms so the completion toast can be posted. The
        // wait ends once that toast is the latest one shown.
        Backend.await(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return "缓存清理完毕!".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals("0.00B", ((TextView) root.findViewById(R.id.id_clear_size)).getText().toString());

        tap(root.findViewById(R.id.id_about));
        assertTrue(page() instanceof AboutPageFragment);
        // Back pops the sub-page, so page() again returns the settings fragment whose view holds
        // the next row.
        activity.onBackPressed();
        tap(page().requireView().findViewById(R.id.id_push));
        assertTrue(page() instanceof PushPageFragment);

        // Revoking the consent: the next start asks again.
        activity.onBackPressed();
        tap(page().requireView().findViewById(R.id.id_clear_privacy));
        // Confirming the dialog clears the agreement; idling runs the work the click handler
        // posted before isAgreed is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(App.getInstance().getCoreInitializer().isAgreed());
    }

    @Test
    public void feedbackFormRefusesAnEmptyTextAndSendsAFilledOneToTheServer() {
        FeedbackPageFragment form = (FeedbackPageFragment) open("FeedbackPageFragment");
        View send = form.requireView().findViewById(R.id.btn);
        tap(send);
        assertEquals("反馈的内容不能为空哦！", ShadowToast.getTextOfLatestToast());

        // The form's fields are reachable from the test's package, so they are filled directly
        // instead of by typing.
        form.typeGroup.check(R.id.type_2);
        // The nanoTime suffix makes the submitted text differ from run to run.
        form.contentText.setText("列表加载很快，赞 " + System.nanoTime());
        form.emailInput.setText("h8@example.com");
        tap(send);
        // The test takes the finishing activity as the sign that the send completed, and only then
        // reads the toast.
        Backend.await(activity::isFinishing);
        assertEquals("反馈我们已收到，感谢您的支持!", ShadowToast.getTextOfLatestToast());
    }
}
