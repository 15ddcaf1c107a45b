/*
 * Walks the launch path under Robolectric. A SplashActivity shows a consent dialog fragment on
 * first run. Accepting it records agreement and lets the splash go on to MainViewActivity, while
 * refusing it finishes the splash. Agreement is kept by the app's core initializer across
 * activities within a test, which is why a second splash in the same test shows no dialog. The
 * main-screen part selects each tab in turn, checks the fragment class behind it, and then checks
 * that back must be pressed twice before the activity finishes.
 */
package com.mh.shortx.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.fragment.PosterBucketFragment;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.main.fragment.DailyFragment;
import com.mh.shortx.ui.main.fragment.UserFragment;
import com.mh.shortx.ui.template.MultipleDataViewFragment;
import com.mh.shortx.ui.template.SingleDataViewFragment;
import com.mh.shortx.ui.template.base.BaseDataViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: consent on first run, then the splash, then the main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartFlowTest {

    /**
     * Builds a fresh SplashActivity through setup, so create, start and resume run and the consent
     * dialog, if any, is added before the caller looks for it.
     */
    private SplashActivity startSplash() {
        // INTERNET is a normal permission: a device grants it at install, Robolectric only when told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Returns null when no fragment with that tag was added, which is how the tests detect that
     * consent was skipped.
     */
    private DialogFragment consentOf(SplashActivity splash) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PermissionDialogFragment");
    }

    @Test
    public void acceptingTheConsentOpensTheMainTabsAndBackTwiceExits() {
        SplashActivity splash = startSplash();
        // Clicking submit in the dialog's own view grants agreement at once; this is checked
        // before any permission answer is delivered.
        consentOf(splash).requireView().findViewById(R.id.submit).performClick();
        assertTrue(App.getInstance().getCoreInitializer().isAgreed());
        // The system's answer to the INTERNET request (a normal permission, always granted).
        splash.onRequestPermissionsResult(101, new String[]{Manifest.permission.INTERNET},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Five seconds of looper time lets the splash's delayed step run, so the main screen's
        // start intent is recorded on the splash's shadow.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());

        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, next).setup().get();
        // The five tabs of config/common/views.json and the poster tab put in at index 3.
        Class<?>[] pages = {MultipleDataViewFragment.class, SingleDataViewFragment.class, BaseDataViewFragment.class,
                PosterBucketFragment.class, DailyFragment.class, UserFragment.class};
        // The tab host must hold one child per entry in pages, six in all, so an extra or missing
        // tab fails here before the loop.
        assertEquals(pages.length, main.tabHost.getChildCount());
        for (int i = 0; i < pages.length; i++) {
            main.tabHost.selectIndex(i);
            ShadowLooper.idleMainLooper();
            // currentTab follows the tab just selected, and its tag is the key the fragment was
            // added under.
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(main.currentTab.tag);
            assertEquals(pages[i], page.getClass());
        }

        // The first back press leaves the activity running; only the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondStartAfterAcceptingSkipsTheConsent() {
        SplashActivity first = startSplash();
        consentOf(first).requireView().findViewById(R.id.submit).performClick();
        SplashActivity second = startSplash();
        // Null here shows that the agreement stored by the first splash carried over to the
        // second.
        assertNull(consentOf(second));
    }

    @Test
    public void refusingTheConsentExitsAndTheNextStartAsksAgain() {
        SplashActivity splash = startSplash();
        consentOf(splash).requireView().findViewById(R.id.cancel).performClick();
        assertFalse(App.getInstance().getCoreInitializer().isAgreed());
        // Refusal both leaves the agreement unset and finishes the splash.
        assertTrue(splash.isFinishing());
        // The process lives on after the exit: the launcher starts the app again.
        assertNotNull(consentOf(startSplash()));
    }
}
