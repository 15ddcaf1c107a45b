/*
 * Shows one essay in a WebView inside a TabContainer used as a status overlay. The static start
 * methods pass an id, a FeedsEssayBean and a list index as extras. shouldInit prefers the bean's
 * id when the bean is valid and goes on only for a positive id. onStateMissing builds a fallback
 * bean with its favourite state and loads the page URL. The WebViewClient switches the overlay
 * between loading, error and content and, after each finished page, schedules loadAd, which saves
 * history and shows a media feed. Back hands the index to the caller, and the right button opens a
 * share dialog for the bean.
 */
package com.mh.shortx.ui.essay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.component.web.BaseWebViewClient;
import cn.quavatro.core.component.web.WebView;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.ui.dialog.share.ShareFeedsDialogFragment;

import app.local.db.CacheDatabase;
import app.feed.FeedActions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import media.MediaManager;
import app.platform.ClickGuard;
import app.statepage.StatePageView;
import app.core.ObjectStore;
import tabs.TabContainer;
import tabs.TabPage;
import app.user.UserManager;
import app.webview.ImageJsBridge;
import jsbridge.CmdHandler;

public class EssayActivity extends BaseActivity implements TabContainer.EventListener, View.OnClickListener {

    /**
     * Used by the start overloads that take an Activity or Fragment; the caller gets the index
     * back through onBackPressed.
     */
    public static final int REQUEST_CODE = 146;
    public WebView webView;
    public TabContainer statusLayout;
    public FrameLayout adContainer;
    public BaseFeedsBean feedsBean;
    public TextView titleView;
    /**
     * Position of the essay in the caller's list; -1 means no result is set on back.
     */
    public int index = -1;

    public static void start(Activity from, long id, FeedsEssayBean entry,int index){
        if(from == null){
            return;
        }
        from.startActivityForResult(new Intent(from, EssayActivity.class).putExtra("id",id).putExtra("data",entry).putExtra("index",index),REQUEST_CODE);
    }

    public static void start(Fragment from, long id, FeedsEssayBean entry,int index){
        if(from == null){
            return;
        }
        from.startActivityForResult(new Intent(from.getContext(), EssayActivity.class).putExtra("id",id).putExtra("data",entry).putExtra("index",index),REQUEST_CODE);
    }

    public static void startFromContext(Context from, long id, FeedsEssayBean entry,int index){
        if(from == null){
            return;
        }
        Intent intent = new Intent(from, EssayActivity.class).putExtra("id",id).putExtra("data",entry).putExtra("index",index);
        // An Activity context goes through startActivityForResult so a result can come back. Other
        // contexts need FLAG_ACTIVITY_NEW_TASK and get no result. The intent built above is used
        // only in that second branch.
        if(from instanceof Activity){
            start((Activity) from,id,entry,index);
        }else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            from.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_essay;
    }

    /**
     * Stays -1 until shouldInit; any value that is not above zero stops init.
     */
    public long essayId = -1;
    public String url;
    /**
     * A single Runnable instance, so onDestroy can remove exactly the callback that was posted
     * after page load.
     */
    private final Runnable adLoadTask = () -> loadAd();

    @Override
    public void onTabEvent(TabPage page, String event, String state) {
        if(this.webView != null){
            webView.reload();
        }
    }

    @Override
    public boolean shouldInit(Bundle state) {
        Intent intent = getIntent();
        if(intent == null){
            return false;
        }
        index = intent.getIntExtra("index",-1);
        // A bad or wrongly typed extra is swallowed here and leaves feedsBean null.
        try {
            feedsBean = (BaseFeedsBean) intent.getSerializableExtra("data");
        }catch (Exception e){}
        // A valid bean with id 42 wins over an extra id of 7. Without a valid bean the extra is
        // used, and a missing extra gives -1, so shouldInit returns false.
        if(feedsBean != null && feedsBean.isValid()){
            essayId = feedsBean.getId();
        }else {
            essayId = intent.getLongExtra("id", -1);
        }
        return essayId > 0;
    }

    @Override
    public boolean collectState(Bundle extras, HashMap<String, Serializable> data) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle extras, HashMap<String, Serializable> data) {
        return false;
    }

    @Override
    public void onStateMissing() {
        // Without a bean from the intent, builds a FeedsEssayBean holding only the id. Its
        // favourite flag is looked up for the logged-in user when uid is positive, and in visitor
        // storage otherwise.
        if(feedsBean == null){
            feedsBean = new FeedsEssayBean();
            feedsBean.setId(essayId);
            long uid = UserManager.getInstance().getUid();
            if(uid > 0){
                feedsBean.setFavor(CacheDatabase.getInstance().hasFavor(uid,feedsBean));
            } else {
                feedsBean.setFavor(CacheDatabase.getInstance().hasVisitorFavor(feedsBean));
            }
        }
        // The host comes from the host.server system property or a default. For example, id 42 in
        // night mode gives <host>/app/view/posts.html?id=42&night=1.
        url = System.getProperty("host.server", "https://content.example") + "/app/view/posts.html?id=" + essayId + "&night=" + (App.getInstance().isNightMode() ? 1:0);
        webView.loadUrl(url);
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.title);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        statusLayout = findViewById(R.id.statusLayout);
        ViewGroup container = findViewById(R.id.container);
        // Built from the application context and added in code; -1,-1 makes it fill the container,
        // while the ad frame is full width and wraps its height.
        webView = new WebView(getApplicationContext());
        webView.setCmdHandler(new ImageJsBridge());
        container.addView(webView,-1,-1);
        container.addView(adContainer = new FrameLayout(this),-1,-2);
        // Overlay pages keyed by name; the WebViewClient switches among them using these same
        // keys.
        statusLayout.addView("loading",StatePageView.createPage("loading",0xAAFFFFFF));
        statusLayout.addView("empty",StatePageView.createPage("empty",0xAAFFFFFF));
        statusLayout.addView("error",StatePageView.createPage("error",0xAAFFFFFF));
        statusLayout.switchTo("loading");
        statusLayout.setEventListener(this);
        setupWebView(webView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setupWebView(WebView web) {
        web.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(titleView != null){
                    titleView.setText(title == null ? "":title);
                }
                if(getActivity(EssayActivity.this) != null){
                    getActivityRef(EssayActivity.this).setTitle(title == null ? "":title);
                }
            }
        });
        web.setWebViewClient(new BaseWebViewClient(){
            // Reset on every page start and set only by connection, host lookup or timeout errors,
            // so a failed load keeps the error page instead of clearing it when the page finishes.
            private boolean failed;

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                if(!failed){
                    statusLayout.switchTo("");
                }
                if(view.getSettings().getJavaScriptEnabled() && view instanceof WebView){
                    CmdHandler handler = ((WebView) view).getCmdHandler();
                    if(handler != null){
                        handler.onPageFinished(view,url);
                    }
                }
                // Posted after every finished page, including reloads, so loadAd and its history
                // save run about 2.2 seconds later each time.
                if(getAdContainer(EssayActivity.this) != null){
                    getAdContainer(EssayActivity.this).postDelayed(adLoadTask,2200);
                }
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                failed = false;
                statusLayout.switchTo("loading");
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Returning true stops the WebView from following any link inside the page.
                super.shouldOverrideUrlLoading(view, url);
                return true;
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Other error codes leave the overlay as it is.
                if(errorCode == WebViewClient.ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT){
                    failed = true;
                    // Keeps the failing address in url.
                    setUrl(EssayActivity.this,failingUrl);
                    statusLayout.switchToWithState("error", StatePageView.buildBundle("网络连接超时!",0));
                }
            }

            public final void startLoadAd() {
                loadAd();
            }
        });
    }

    /**
     * Static accessors that the anonymous clients above use to reach fields of this activity.
     */
    public static FrameLayout getAdContainer(EssayActivity essayActivity) {
        return essayActivity.adContainer;
    }

    public static void setUrl(EssayActivity essayActivity, String failingUrl) {
        essayActivity.url = failingUrl;
    }

    public static Activity getActivity(EssayActivity essayActivity) {
        return essayActivity.hostActivity;
    }

    public static Activity getActivityRef(EssayActivity essayActivity) {
        return essayActivity.hostActivity;
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with the index only when the activity was started with a list
        // index.
        if(index >= 0){
            Intent intent = new Intent();
            intent.putExtra("index",index);
            setResult(RESULT_OK,intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Clicks that the shared ClickGuard judges too close to the previous one are dropped.
        if(ObjectStore.getByType(ClickGuard.class).isFastClick()){
            return;
        }
        int id = v.getId();
        if(id == R.id.left){
            onBackPressed();
        }else if(id == R.id.right){
            if(feedsBean != null){
                // If the bean has no title, the page title shown in the bar fills it in before
                // sharing.
                if(TextUtils.isEmpty(feedsBean.getTitle()) && !TextUtils.isEmpty(titleView.getText())){
                    feedsBean.setTitle(titleView.getText().toString());
                }
                ShareFeedsDialogFragment shareFeedsDialogFragment = new ShareFeedsDialogFragment("essay","").setActionCallback(type -> onShareAction(type));
                shareFeedsDialogFragment.showFor(getSupportFragmentManager(),feedsBean);
            }
        }
    }

    public static void onShareAction(String action) {
        // no action is taken for these share actions
        if("action_favor".equals(action)){

        }else if("action_delete".equals(action)){

        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending ad task first keeps loadAd from running after the WebView has been
        // destroyed.
        if(adContainer != null){
            adContainer.removeCallbacks(adLoadTask);
        }
        if(webView != null){
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Runs after page load. It saves the bean to history on each run, then shows a media feed only
     * when the app has media enabled. The map pairs each feed kind with its item layout.
     */
    public void loadAd() {
        if(feedsBean != null){
            FeedActions.saveToHistory(feedsBean);
        }
        if(adContainer != null && App.getInstance().isMediaEnabled()){
            Map<String, Integer> layouts = new HashMap<>();
            layouts.put("image",R.layout.media_item_feeds_common_large_pic);
            layouts.put("group",R.layout.media_item_feeds_common_group_pic);
            layouts.put("video",R.layout.media_item_feeds_common_video);
            MediaManager.getInstance().showFeed(this,adContainer,layouts,null);
        }
    }

}
