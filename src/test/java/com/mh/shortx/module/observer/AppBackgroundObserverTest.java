/*
 * Checks that coming back after a long stay in the background starts the splash screen with its
 * "home" extra set to false, and that a short stay starts nothing. A plain Activity is taken
 * through pause, stop, restart and resume. Between stop and restart, the main looper's clock is
 * moved forward to stand for the time spent in the background.
 */
package com.mh.shortx.module.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.mh.shortx.App;
import com.mh.shortx.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppBackgroundObserverTest {

    @Test
    public void aLongStayInTheBackgroundReopensTheSplashWithoutTheMainPage() {
        // What the lifecycle-process library's manifest provider does on a device.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        App app = App.getInstance();

        // A short stay (the default splash_space is 800, counted in seconds) shows nothing.
        screen.pause().stop();
        // Ten seconds is far below the threshold, so the resume below must queue no activity.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        screen.restart().resume();
        // getNextStartedActivity takes the intent off the application's queue, so a null here also
        // means the intent checked later can only come from the second stay.
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.pause().stop();
        // 801 is one second past the 800 threshold, so this resume must queue the splash intent.
        ShadowLooper.idleMainLooper(801, TimeUnit.SECONDS);
        screen.restart().resume();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The default of true makes the check fail if the extra is absent, so passing means "home"
        // was put explicitly as false.
        assertFalse(splash.getBooleanExtra("home", true));
    }
}
