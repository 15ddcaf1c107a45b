/*
 * Abstract splash screen that shows a splash picked by SplashManager, or default images when none
 * is valid, then hands off to the main page. Subclasses supply openMainPage and may override
 * getTargetWidth and getTargetHeight, which both default to 0. SplashView calls next, which opens
 * the main page, finishes this activity and slides it out to the left. Pause and resume forward to
 * the controller's clicked-state handling, and onDestroy releases the controller.
 */
package cn.quavatro.core.component.splash;

import android.os.Bundle;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.core.SplashBean;

import app.splash.SplashManager;

import app.splash2.SplashView;

import java.io.Serializable;
import java.util.HashMap;

import app.platform.StatusBarUtils;

/**
 * 启动页面页面
 *
 */
public abstract class BaseSplashActivity extends BaseActivity implements SplashView.NextListener {
    /**
     * Created in initViews and nulled in onDestroy; the lifecycle handlers check it before each
     * use.
     */
    public SplashView splashController;

    @Override
    public int getLayoutId() {
        return R.layout.lib_splash_view;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> values) {
        return false;
    }


    @Override
    public void onStateMissing() {
        // Both sizes are 0 unless a subclass overrides the getters.
        final int width = this.getTargetWidth();
        final int height = this.getTargetHeight();
        // Each call picks a new random splash; a missing or invalid one falls back to default
        // images at the same target size.
        final SplashBean bean = new SplashManager().pickRandomSplash();
        if (bean != null && bean.isValid()) {
            this.splashController.showSplash(this.hostActivity, bean, width, height);
        } else {
            this.splashController.showDefaultImages(this.hostActivity, width, height);
        }
    }


    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> values) {
        return false;
    }

    @Override
    public void applyStatusBar(StatusBarUtils bar) {
        bar.setTransparentStatusBar(getWindow());
        // The transparent status bar is applied before the base class settings.
        super.applyStatusBar(bar);
    }

    @Override
    public void initViews() {
        this.splashController = new SplashView(this, this);
    }

    public int getTargetHeight() {
        return 0;
    }

    public int getTargetWidth() {
        return 0;
    }


    @Override
    public void next() {
        // Once finishing, a repeated next returns here instead of opening the main page again.
        if (this.isFinishing()) return;
        openMainPage();
        this.finish();
        // The slide animation replaces the default exit transition.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public abstract void openMainPage();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (this.splashController != null) {
            this.splashController.release();
            this.splashController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.splashController != null) {
            // Pause and resume each reach the controller before the base class call, and only
            // while it has not been released.
            this.splashController.releaseIfClicked();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.splashController != null) {
            this.splashController.skipIfClicked();
        }
        super.onResume();
    }


}
