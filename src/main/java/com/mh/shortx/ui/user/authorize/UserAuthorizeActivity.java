/*
 * Runs the social login screen, where the user must tick the agreement line before the WeChat or
 * QQ button starts an authorization through SocialManager. A successful authorization reaches
 * onResult, which passes the returned data to UserManager.login. Its answer comes back in
 * onLoginResult. If the launch intent asked for "load_info", the user detail is loaded first and
 * UserInfoCallback closes the screen. Callers enter through launchLogin or checkLogin, which park
 * their LoginCallback in the static pendingCallback. The finish, back-press and destroy paths
 * clear that field, so no callback is kept after the screen closes.
 */
package com.mh.shortx.ui.user.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.AppContext;
import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;
import app.core.ObjectStore;
import app.feeds.ThemeColors;
import app.feeds.ToastUtils;
import app.font.FontCache;
import app.platform.ClickGuard;
import app.statepage.StatePageView;
import app.user.UserManager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;
import com.mh.shortx.common.other.URLSpanNoUnderline;
import com.mh.shortx.module.bean.user.UserDetailBean;

import com.mh.shortx.common.span.SpanTextBuilder;

import functional.NamedConsumer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import navigation.PageRouter;


import tabs.TabContainer;

public class UserAuthorizeActivity extends BaseActivity implements View.OnClickListener, SocialManager.Callback, UserManager.LoginCallback {

    /**
     * Tick state of the agreement line. After initViews resets it, only buildAgreementText writes
     * it, and both login buttons refuse to start while it is false.
     */
    public boolean agreed;
    public TextView copyrightView;
    public TabContainer statusLayout;
    /**
     * Static, so all instances share it. A new launchLogin replaces any callback still waiting.
     */
    public static LoginCallback pendingCallback;

    public static LoginCallback getPendingCallback() {
        return pendingCallback;
    }

    public static void setPendingCallback(LoginCallback pendingCallback) {
        UserAuthorizeActivity.pendingCallback = pendingCallback;
    }

    public static void launchLogin(Context context, LoginCallback callback) {
        launchLogin(context, false, callback);
    }

    /**
     * Stores the callback before starting the screen, so it is delivered later from onLoginResult
     * or UserInfoCallback and not returned here. A non-Activity context has no task to join, so
     * FLAG_ACTIVITY_NEW_TASK is added, and only an Activity gets the fade transition. A null
     * context returns without touching pendingCallback.
     */
    public static void launchLogin(Context context, boolean loadUserInfo, LoginCallback callback) {
        if (null == context) {
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(context, UserAuthorizeActivity.class);
        intent.putExtra("load_info", loadUserInfo);
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static boolean checkLogin(Context context, LoginCallback callback) {
        return checkLogin(context, false, callback);
    }

    /**
     * When a user is already logged in, this returns true and calls the callback synchronously, so
     * callers must cope with it running before the method returns. Otherwise it opens the login
     * screen (unless context is null) and returns false. The callback then runs later, and only if
     * login succeeds.
     */
    public static boolean checkLogin(Context context, boolean loadUserInfo, LoginCallback callback) {
        if (UserManager.getInstance().isLoggedIn()) {
            if (null != callback) {
                callback.onLogin(UserManager.getInstance().getToken());
            }
            return true;
        }
        if (null != context) {
            launchLogin(context, loadUserInfo, callback);
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_authorize;
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public boolean collectState(Bundle params, HashMap<String, Serializable> storeMap) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle params, HashMap<String, Serializable> storeMap) {
        return false;
    }

    @Override
    public void onStateMissing() {
        FontCache.getInstance().setTypeface(copyrightView, "iconfont");
        copyrightView.setMovementMethod(LinkMovementMethod.getInstance());
        copyrightView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        copyrightView.setText(buildAgreementText(false));
        copyrightView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        this.agreed = false;

        this.findViewById(R.id.close).setOnClickListener(this);
        statusLayout = findViewById(R.id.statusLayout);
        copyrightView = findViewById(R.id.copyright);

        TextView wxLoginView = findViewById(R.id.wx_login);
        FontCache.getInstance().setTypeface(wxLoginView, "iconfont");
        wxLoginView.setText(new SpanTextBuilder(getResources().getString(R.string.icon_weixin), new RelativeSizeSpan(1.2f)).append(" 微信一键登陆"));
        wxLoginView.setOnClickListener(this);

        TextView qqLoginView = findViewById(R.id.qq_login);
        FontCache.getInstance().setTypeface(qqLoginView, "iconfont");
        qqLoginView.setText(new SpanTextBuilder(getResources().getString(R.string.icon_qq), new RelativeSizeSpan(1.2f)).append("  QQ一键登陆"));
        qqLoginView.setOnClickListener(this);

        // Registers the named state pages that switchToWithState later selects by name, such as
        // "loading" while authorizing.
        statusLayout.addView("loading", StatePageView.createPage("loading", ThemeColors.getThemeAltColor()));
        statusLayout.addView("empty", StatePageView.createPage("empty", ThemeColors.getThemeAltColor()));
        statusLayout.addView("error", StatePageView.createPage("error", ThemeColors.getThemeAltColor()));
    }

    /**
     * Forwarded so SocialManager can complete a channel authorization that returns through an
     * activity result and then call onResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing here covers every exit that calls finish, including both success paths.
     */
    @Override
    public void finish() {
        pendingCallback = null;
        super.finish();
    }

    @Override
    public void onResult(int status, String msg, Map<String, String> data) {
        // Only CODE_ERROR and CODE_SUCCESS are acted on. Other codes leave the loading page as it
        // is.
        switch (status) {
            case SocialManager.Callback.CODE_ERROR:
                statusLayout.switchTo("");
                ToastUtils.showMessage("授权失败:" + msg);
                break;
            case SocialManager.Callback.CODE_SUCCESS:
                // commit writes synchronously, so both flags are stored as false before the login
                // request starts.
                AppContext.get().getSharedPreferences("app_task_info", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("async_user_info", false)
                        .putBoolean("skip_favor_check", false)
                        .commit();
                Bundle loginStatePageInfoBundle = new Bundle();
                loginStatePageInfoBundle.putString("text", "正在登陆中...");
                statusLayout.switchToWithState("loading", loginStatePageInfoBundle);
                UserManager.getInstance().login(data, this);
                break;
            default:
        }
    }

    /**
     * On success with "load_info" set in the launch intent, the loading page stays up until the
     * user detail request finishes. Otherwise the pending callback gets the new token and the
     * screen closes. On failure a toast shows the server message and the screen stays open.
     */
    @Override
    public void onLoginResult(boolean result, String message, UserToken token) {
        if (result) {
            Intent intent = getIntent();
            if(null != intent && intent.getBooleanExtra("load_info",false)){
                UserManager.getInstance().loadUserDetail(new UserInfoCallback(this));
            }else {
                if (null != pendingCallback) {
                    pendingCallback.onLogin(token);
                }
                pendingCallback = null;
                finish();
            }
        } else {
            statusLayout.switchTo("");
            ToastUtils.showMessage("登陆失败:" + message);
        }
    }

    /**
     * Holds the activity weakly so a pending detail request does not keep a closed screen alive.
     * If the activity is already gone, the callback is not delivered and only the reference is
     * cleared. The token is read again from UserManager, not carried over from onLoginResult.
     */
    public static class UserInfoCallback implements NamedConsumer<UserDetailBean>{
        public final WeakReference<UserAuthorizeActivity> activityRef;
        public UserInfoCallback(UserAuthorizeActivity instance){
            this.activityRef = new WeakReference<>(instance);
        }
        @Override
        public void accept(UserDetailBean userDetailBean) {
            UserAuthorizeActivity activity = activityRef.get();
            if (null != activity){
                if (null != pendingCallback) {
                    pendingCallback.onLogin(UserManager.getInstance().getToken());
                }
                pendingCallback = null;
                activity.finish();
            }
            activityRef.clear();
        }
    }

    @Override
    public void onBackPressed() {
        pendingCallback = null;
        super.onBackPressed();
    }

    /**
     * ClickGuard drops a fast repeated click before any branch runs. Tapping the agreement line
     * flips the tick through buildAgreementText, which also updates agreed. If agreed is false, a
     * login button shows a hint and shakes the agreement line instead of starting authorization.
     */
    @Override
    public void onClick(View v) {
        if (ObjectStore.getByType(ClickGuard.class).checkFastClick()) {
            return;
        }
        switch (v.getId()) {
            case  R.id.close:
                onBackPressed();
                break;
            case R.id.copyright:
                copyrightView.setText(buildAgreementText(!agreed));
                break;
            case R.id.wx_login:
                if (!agreed) {
                    ToastUtils.showMessageFor("请勾选并同意下方用户及隐私协议", Toast.LENGTH_LONG);
                    shakeView(copyrightView);
                    break;
                }
                // The loading page set here is replaced in onResult on error, in onLoginResult on
                // failure, or by onResume when the user comes back to this screen.
                statusLayout.switchToWithState("loading", StatePageView.buildBundle("启动微信授权中...", 0));
                SocialManager.getInstance().login(this, WechatChannel.class, this);
                break;
            case R.id.qq_login:
                if (!agreed) {
                    ToastUtils.showMessageFor("请勾选并同意下方用户及隐私协议", Toast.LENGTH_LONG);
                    shakeView(copyrightView);
                    break;
                }
                statusLayout.switchToWithState("loading", StatePageView.buildBundle("启动QQ授权中...", 0));
                SocialManager.getInstance().login(this, QqChannel.class, this);
                break;

        }
    }

    @Override
    public void onDestroy() {
        pendingCallback = null;
        SocialManager.reset();
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, including coming back from the WeChat or QQ app, so the
     * status layout is switched even when no onResult arrives. The null check covers a resume
     * before initViews has assigned statusLayout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != statusLayout){
            statusLayout.switchTo("");
        }
    }

    /**
     * Rebuilds the whole agreement line and, as a side effect, stores check in agreed, so calling
     * it is how the tick changes. Example: with agreed false, a tap calls
     * buildAgreementText(true), which sets agreed to true and draws the accent-coloured ticked
     * icon. Each link checks isFastClick before opening its page. The page address is the
     * host.server system property (or the default host when unset) plus a fixed path.
     */
    public final SpanTextBuilder buildAgreementText(boolean check) {
        this.agreed = check;
        SpanTextBuilder text = new SpanTextBuilder();
        if (check) {
            text.appendStyled(getString(R.string.icon_xuanze), new ForegroundColorSpan(ContextCompat.getColor(hostActivity, R.color.colorAccent)));
        } else {
            text.appendStyled(getString(R.string.icon_unxuanze), new ForegroundColorSpan(ContextCompat.getColor(hostActivity, R.color.colorCommonHint)));
        }
        text.append("  请阅读并同意");
        text.appendStyled("《用户协议》", new URLSpanNoUnderline("sampleapp://page/user_agreement") {
            @Override
            public void onClick(View widget) {
                if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
                    return;
                }
                PageRouter.openPageWithTitle(getAgreementActivity(), System.getProperty("host.server", "https://static.example") + "/app/view/user_agreement.html", "用户协议");
            }
        }, new ForegroundColorSpan(ContextCompat.getColor(hostActivity, R.color.colorAccent)));
        text.append(" 及 ");
        text.appendStyled("《隐私协议》", new URLSpanNoUnderline("sampleapp://page/privacy_policy") {
            @Override
            public void onClick(View widget) {
                if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
                    return;
                }
                PageRouter.openPageWithTitle(getPrivacyActivity(), System.getProperty("host.server", "https://static.example") + "/app/view/privacy.html", "隐私协议");
            }
        }, new ForegroundColorSpan(ContextCompat.getColor(hostActivity, R.color.colorAccent)));
        return text;
    }

    /**
     * Shifts the view back and forth by up to 3 pixels diagonally. CycleInterpolator(10) repeats
     * this ten times over 800 ms, so each swing takes 80 ms.
     */
    public final void shakeView(View view) {
        if (view == null) return;
        Animation translateAnimation = new TranslateAnimation(0, 3, 0, 3);
        translateAnimation.setInterpolator(new CycleInterpolator(10));
        translateAnimation.setDuration(800);
        view.startAnimation(translateAnimation);
    }

    private Activity getAgreementActivity() {
        return hostActivity;
    }

    private Activity getPrivacyActivity() {
        return hostActivity;
    }

    /**
     * Receives the token once login succeeds, either straight from checkLogin or after this screen
     * completes.
     */
    public interface LoginCallback{
        void onLogin(UserToken token);
    }

}
