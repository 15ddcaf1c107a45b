/*
 * A base activity that ties the shared MainManager to its lifecycle. The manager is reset on
 * create and on finish, resumed and paused with the activity, and the back key is ignored while
 * the manager reports blocking. When back is pressed with no main screen tracked, the splash
 * screen is started before the normal back handling.
 */
package com.mh.shortx.ui.template.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.quavatro.core.app.base.BaseActivity;

import com.mh.shortx.App;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.splash.SplashActivity;

import player.MainManager;

public abstract class BaseAppActivity extends BaseActivity {
    @Override
    public void finish() {
        MainManager.getInstance().reset();
        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The reset runs before super.onCreate, so earlier manager state is cleared before the
        // base class sets up.
        resetSession();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        MainManager.getInstance().resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        MainManager.getInstance().pause();
        super.onPause();
    }

    public void resetSession() {
        MainManager.getInstance().reset();
    }

    @Override
    public void onBackPressed() {
        // While the manager is blocking, back does nothing and the activity stays open.
        if (MainManager.getInstance().isBlocking()) {
            return;
        }
        // Without a main screen in the stack, go back through the splash screen
        if (App.getInstance().getActivityTracker().findActivity(MainViewActivity.class) == null) {
            SplashActivity.startWithHomeFlag(this, true);
        }
        super.onBackPressed();
    }


}
