/*
 * Runs the launch screen: it collects agreement through a permission dialog, may show splash
 * media, and then either opens the main page or just closes. onStateMissing chooses the path.
 * Before agreement it shows the dialog. After agreement showSplashAd runs; it records the first
 * launch time and asks MediaManager for splash media only after 12 hours and when media is
 * enabled, otherwise handing back to the base onStateMissing. MediaListener callbacks (dismissal,
 * failure, or a click with nothing after it) and onResume after a click all end in next(). next()
 * continues the base flow only when the "home" extra allowed it. The mediaClicked flag is shared
 * by these callbacks, the skip tap and onResume.
 */
package com.mh.shortx.ui.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import media.MediaListener;
import media.MediaManager;

import cn.quavatro.core.component.splash.BaseSplashActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.ui.dialog.PermissionDialogFragment;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.user.member.MemberPayActivity;

import app.font.FontCache;

import app.user.UserManager;

import app.platform.StatusBarUtils;

import app.util.AppUtils;

import log.Logger;

/**
 * @Description: 开场页，展示开屏广告并申请权限，然后进入主页。
 */
public class SplashActivity extends BaseSplashActivity implements MediaListener {
    /**
     * Set by a media click or a tap on the added button; while true, dismissal no longer calls
     * next(), and onResume does instead once the user comes back.
     */
    public boolean mediaClicked = false;
    /**
     * Filled in onCreate from the "home" extra; next() uses it to choose between the base flow and
     * a plain finish.
     */
    public boolean homeRequested;

    /**
     * Relaunches the splash so that it only finishes at the end instead of going on to the main
     * page.
     */
    public static void startWithoutHome(Context context) {
        startWithHomeFlag(context, false);
    }

    /**
     * home 表示开场结束后是否进入主页
     */
    public static void startWithHomeFlag(Context context, boolean home) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SplashActivity.class);
        // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a non-Activity context fails at
        // runtime, so the flag is needed here.
        if (!(context instanceof Activity)) {
            //不以Activity的方式启动，要增加启动的flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("home", home);
        context.startActivity(intent);
    }

    public final void showSplashAd() {
        try {
            // Hidden before any media is requested; onMediaTick later writes the countdown into
            // it.
            splashController.getSkipButton().setVisibility(View.INVISIBLE);
            // Whole seconds, the same unit as the stored "tfirst" value it is compared with.
            long stamp = System.currentTimeMillis() / 1000L;
            //首次启动时间（秒）
            long id = App.getInstance().getCoreInitializer().getPreferences().getLong("tfirst", 0L);
            // Any stored value under 10, including the missing-key default 0, counts as not yet
            // recorded, so now is saved and the gap becomes 0. Example: first launch stores
            // 1,000,000; a launch at 1,043,201 gives 43,201 > 43,200, so media may be requested.
            if (id < 10L) {
                id = stamp;
                App.getInstance().getCoreInitializer().getPreferences().edit().putLong("tfirst", stamp).apply();
            }
            // 首次启动12小时之后才展示广告
            boolean show = (stamp - id) > 12 * 3600 && App.getInstance().isMediaEnabled() &&
                    MediaManager.getInstance().showSplash(this, splashController.getAdContainer(),
                            ((View) splashController.getSkipButton().getParent()), this);
            // Because of the && short-circuit, showSplash is never called within 12 hours of first
            // launch or while media is disabled; show is false in both cases.
            if (show) {
                //展示广告
                splashController.getSkipButton().setTextSize(12.0f);
                splashController.showDefaultImagesAndTimer(hostActivity, getTargetWidth(), getTargetHeight(), false);
            } else {
                super.onStateMissing();
            }
            //预请求
            if (App.getInstance().isMediaEnabled()) {
                // Preloading runs whether or not media was shown, with the application context
                // rather than this activity.
                MediaManager.getInstance().preload(this.getApplicationContext());
            }
        } catch (Exception ex) {
            // Any failure in the steps above falls back to the same base path as not showing
            // media.
            super.onStateMissing();
        }
    }

    /**
     * Builds a tappable label and pins it to the bottom right of the icon container's parent;
     * onMediaPresent calls it once media appears.
     */
    public final void addSkipButton() {
        try {
            TextView skipButton = new TextView(this);
            skipButton.getPaint().setFakeBoldText(true);
            skipButton.setText(R.string.remove_media);
            skipButton.setTextSize(14.0f);
            skipButton.setTextColor(0xFFC2A06E);
            skipButton.setBackgroundResource(R.drawable.ic_remove_media_background);

            FontCache.getInstance().setTypefaceAsync(skipButton, "common");

            // 12dp serves as the padding around the label and, doubled to 24dp, as the bottom
            // margin.
            int padding = AppUtils.dpToPx(12.0f);
            FrameLayout fl = new FrameLayout(SplashActivity.this);
            // The listener sits on the wrapping frame, so the padding area around the label is
            // tappable too.
            fl.setOnClickListener(this::onSkipClicked);
            fl.addView(skipButton, -2, -2);
            fl.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (padding * 2);
            ((ViewGroup) (splashController.getIconContainer().getParent())).addView(fl, params);
        } catch (Throwable ex) {
        }
    }

    @Override
    public String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.INTERNET};
        }
        return new String[]{Manifest.permission.INTERNET};
    }

    @Override
    public void onStateMissing() {
        // Finishes at once when the app has started and the splash may be skipped. If agreement is
        // already stored it goes straight to media; if not, the agreement dialog comes first.
        if (App.getInstance().isStarted() && isSplashSkippable()) {
            finish();
        } else if (App.getInstance().getCoreInitializer().isAgreed()) {
            showSplashAd();
        } else {
            requestPermissions(true, this.getPermissionArray());
        }
    }

    public final boolean isSplashSkippable() {
        return false;
    }

    @Override
    public void applyStatusBar(StatusBarUtils statusUtils) {
        statusUtils.setTransparentStatusBar(getWindow());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusUtils.setStatusBarDarkIcon(getWindow(), true);
        // -1 as a colour int is 0xFFFFFFFF, opaque white.
        statusUtils.setNavigationBarColor(getWindow(), -1);
    }

    @Override
    public void initViews() {
        super.initViews();
        splashController.setDelay(660);
    }

    @Override
    public int getTargetHeight() {
        return R.mipmap.ic_splash_bottom;
    }

    @Override
    public void next() {
        // When "home" is false, as with startWithoutHome, the activity only closes and the base
        // next() is not run.
        if (homeRequested) {
            super.next();
        } else {
            finish();
        }
    }

    /**
     * Agreement is saved before the base permission request, so a later onStateMissing sees
     * isAgreed() and goes to showSplashAd. A refusal exits the app.
     */
    public final void onPermissionResult(boolean force, String[] array, Boolean pass) {
        if (pass) {
            App.getInstance().getCoreInitializer().grantAgreement(getApplicationContext());
            super.requestPermissions(force, array);
        } else {
            App.getInstance().exit();
            finish();
        }
    }

    @Override
    public void requestPermissions(boolean force, String[] permissions) {
        // The base request only runs after the user accepts the dialog, through
        // onPermissionResult.
        PermissionDialogFragment.showPermissionDialog(this, pass -> onPermissionResult(force, permissions, pass));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or a missing extra both default to true, so a plain launch goes on to
        // the main page.
        this.homeRequested = intent != null ? intent.getBooleanExtra("home", true) : true;
    }

    @Override
    public void onDestroy() {
        MediaManager.getInstance().refreshPlatforms("splash");
        super.onDestroy();
    }

    @Override
    public void openMainPage() {
        startActivity(new Intent(this, MainViewActivity.class));
    }

    @Override
    public void onMediaClick(int platformId, boolean hasNext) {
        mediaClicked = true;
        // With more media to follow, the click only sets the flag; with none left, next() runs at
        // once.
        if (!hasNext) {
            //跳过广告视图，直接启动主页
            next();
        }
    }

    @Override
    public void onMediaTick(int platformId, long remain) {
        if (splashController != null && splashController.getSkipButton() != null) {
            // remain is in milliseconds and integer division truncates, so 4,700 shows as 4s.
            splashController.getSkipButton().setText("马上跳过 (".concat(String.valueOf(remain / 1000)).concat("s)"));
        }
    }

    @Override
    public void onMediaDismissed(int platformId) {
        //非点击返回，比如展示结束，则启动主页
        if (!mediaClicked) {
            next();
        }
        //如果是点击了，由本页面的resume事件进行处理
    }

    @Override
    public void onMediaFailed(int platformId, String reason) {
        //打印一下错误日志，然后直接启动主页
        Logger.log("onMediaFailed", reason);
        // Unlike dismissal, a failure calls next() whatever mediaClicked holds.
        next();
    }

    @Override
    public void onMediaPresent(int platformId) {
        if (splashController != null) {
            splashController.fadeOutIcon();
            addSkipButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles the return from whatever the click opened, since onMediaDismissed skips next()
        // after a click.
        if (this.mediaClicked) {
            next();
        }
    }

    public final void onMemberPayResult(Boolean hasMember) {
        // Members stay on the splash; non-members get the pay page.
        if (!hasMember) {
            MemberPayActivity.launchAfterAuth(this);
        }
    }

    public final void onSkipClicked(View v) {
        // Setting the flag makes onResume call next() when the user returns from the member check
        // or the pay page.
        mediaClicked = true;
        //校验会员状态，非会员则打开会员购买页
        UserManager.getInstance().checkMember(SplashActivity.this, false, this::onMemberPayResult);
    }
}
