/*
 * Shows a feedback web page inside the shared web activity shell, with a white title bar, status
 * bar and navigation bar. When the screen starts without saved state, a signed-in user's name,
 * avatar and id are posted to the page as a form body. Anyone else gets a plain load of the same
 * address.
 */
package com.mh.shortx.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.platform.StatusBarUtils;

import cn.quavatro.core.component.web.ui.CustomWebActivity;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;

import java.net.URLEncoder;

import app.AppContext;

import app.user.UserManager;

public class FeedbackActivity extends CustomWebActivity {
    public final static String feedbackUrl = "https://support.qq.com/embed/phone/YOUR_PRODUCT_ID";
    /**
     * Accepts a null context by falling back to the application context. A context that is not an
     * Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity, and only an Activity can play
     * the slide-in transition.
     */
    public static void start(Context mContext) {
        if (mContext == null) {
            mContext = AppContext.getContext();
        }
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    @Override public void onStateMissing() {
        if(this.webController != null) {

            // A signed-in user is posted to the feedback page as form data
            UserDetailBean user = UserManager.getInstance().getUser();
            if(user != null){
                String url = "";
                try {
                    // Name and avatar are URL-encoded and a null becomes an empty value, so a name
                    // such as "A B" is sent as nickname=A+B; the id is appended as it is. If
                    // encoding throws, the body stays empty and is still posted.
                    url = "nickname=" + URLEncoder.encode(user.getName() == null ? "" : user.getName(), "UTF-8") + "&avatar=" + URLEncoder.encode(user.getAvatar() == null ? "" : user.getAvatar(), "UTF-8") + "&openid=" + user.getId();
                }catch (Exception e){}
                this.webController.postUrl(feedbackUrl,url.getBytes());
            }else {
                this.webController.loadUrl(feedbackUrl);
            }
        }
    }

    @Override public void onTitleReceived(WebView view, String title) {
        // Ignores the page's own title and always passes the fixed label to the base handler.
        super.onTitleReceived(view, "帮助反馈");
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        return true;
    }


    @Override public void applyStatusBar(StatusBarUtils statusBarUtils) {
        statusBarUtils.setStatusBarColor(getWindow(),Color.WHITE);
        statusBarUtils.setNavigationBarColor(getWindow(),Color.WHITE);
    }

    @Override public void initViews() {
        findViewById(R.id.id_titlebar).setBackgroundColor(Color.WHITE);
        super.initViews();
        // Runs after super.initViews(), so webController is read only once the base setup has run.
        // Cached resources are used even when expired, and the network only when nothing is
        // cached.
        this.webController.getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
