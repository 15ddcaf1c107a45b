/*
 * Checks the app's web screens. The consent dialog on the splash screen opens the privacy page in
 * CommonActivity. CustomWebActivity loads a given URL, takes its title from the page, switches to
 * the error state on a failing title, and sends app links to native screens. The second test logs
 * in first, then checks that only pages on the server's host get the session token as a "sesid"
 * request header.
 */
package cn.quavatro.core.component.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.user.UserManager;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.ui.common.CommonActivity;
import com.mh.shortx.ui.essay.EssayActivity;
import com.mh.shortx.ui.setting.page.CommonWebFragment;
import com.mh.shortx.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import host.Backend;

/** The app's own web pages: the policy page from the consent, and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WebPagesTest {

    @Test
    public void thePolicyLinkOfTheConsentAndTheBrowserLoadTheServersPages() {
        App app = App.getInstance();
        String host = System.getProperty("host.server");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The consent is a DialogFragment added under the tag "PermissionDialogFragment", found
        // once the splash has finished setup.
        DialogFragment consent = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PermissionDialogFragment");
        TextView tip = consent.requireView().findViewById(R.id.tip);
        Spanned text = (Spanned) tip.getText();
        // The second clickable span in the tip text is the policy link, so the span order in that
        // text decides which page opens.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(tip); // 《隐私协议》

        CommonActivity policy = Robolectric.buildActivity(CommonActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The policy screen is a CommonActivity hosting a CommonWebFragment in its frame
        // container.
        CommonWebFragment page = (CommonWebFragment) policy.getSupportFragmentManager().findFragmentById(cn.quavatro.ui.R.id.frame);
        assertEquals("隐私协议", policy.titleView.getText().toString());
        // The WebView's last loaded URL shows the page was requested from the server's
        // /app/view/privacy.html.
        assertEquals(host + "/app/view/privacy.html", shadowOf(page.webController.getWebView()).getLastLoadedUrl());

        // A link from the app's pages opens the in-app browser.
        String help = host + "/app/view/help.html";
        CustomWebActivity.start(policy, help);
        CustomWebActivity browser = Robolectric.buildActivity(CustomWebActivity.class, shadowOf(policy).getNextStartedActivity()).setup().get();
        WebView web = browser.webController.getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(help, shadow.getLastLoadedUrl());
        // The chrome client's title callback is fired by hand, since the shadow WebView does not
        // load real pages.
        shadow.getWebChromeClient().onReceivedTitle(web, "帮助");
        assertEquals("帮助", browser.titleView.getText().toString());
        // A page's title that tells of a failure shows the error page.
        shadow.getWebChromeClient().onReceivedTitle(web, "404 Not Found");
        assertEquals("error", browser.statusLayout.status());

        // Links inside a page: app links go to the app's screens, other pages stay in the browser.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, host + "/posts/6"));
        assertEquals(EssayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // False leaves the load to the WebView, so another view page of the server stays in the
        // browser.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, host + "/app/view/about.html"));
    }

    @Test
    public void theServersPagesGetTheSessionAndAnotherSitesPagesDoNot() {
        App app = App.getInstance();
        String host = System.getProperty("host.server");
        // Login completes asynchronously; Backend.await waits until the manager reports a session
        // before any page is opened.
        UserManager.getInstance().loginWithPassword("writer", "123456", null);
        Backend.await(() -> UserManager.getInstance().isLoggedIn());
        CustomWebActivity.start(app, host + "/app/view/help.html");
        CustomWebActivity own = Robolectric.buildActivity(CustomWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The header value must equal the token string that the login stored.
        assertEquals(UserManager.getInstance().getToken().getToken(),
                shadowOf(own.webController.getWebView()).getLastAdditionalHttpHeaders().get("sesid"));
        // A page of another site whose address merely holds the server's gets no session.
        CustomWebActivity.start(app, "https://other.example/?" + host);
        CustomWebActivity other = Robolectric.buildActivity(CustomWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // No extra headers at all went with this load: the session depends on the URL's host, not
        // on the server address appearing anywhere in the URL.
        assertNull(shadowOf(other.webController.getWebView()).getLastAdditionalHttpHeaders());
    }
}
