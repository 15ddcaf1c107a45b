/*
 * Records when the app goes to the background and reopens the splash screen on return once a
 * configured interval has passed. The interval comes from the "splash_space" parameter, is at
 * least 300, and falls back to 800 if reading fails.
 */
package com.mh.shortx.module.observer;

import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.mh.shortx.App;
import com.mh.shortx.ui.splash.SplashActivity;

import config.ConfigLoader;

public class AppBackgroundObserver implements LifecycleObserver {

    public final long splashSpaceMs;
    public long backgroundTime;

    public AppBackgroundObserver() {
        long time = 800L;
        try {
            time = ConfigLoader.getParamsConfig().get("splash_space", 800L);
        } catch (Exception e) {
            // keep the default interval
        }

        splashSpaceMs = Math.max(300L, time);
        backgroundTime = 0L;
    }

    public void skipNextSplash() {
        // -1 makes the next stop record 0, so the following start shows no splash.
        backgroundTime = -1L;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        backgroundTime = backgroundTime == -1L ? 0L : SystemClock.elapsedRealtime();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        // A stored time of 0 or -1 fails the first check, so no splash is shown then.
        if (backgroundTime > 1000L && SystemClock.elapsedRealtime() - backgroundTime > splashSpaceMs * 1000L) {
            SplashActivity.startWithoutHome(App.getInstance().getApplicationContext());
        }
    }
}
