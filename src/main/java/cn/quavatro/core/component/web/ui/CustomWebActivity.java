/*
 * Hosts a web page with a title bar, close and back buttons and a progress bar, taking the URL
 * from the launch intent's data. start or startWithClass builds that intent, and shouldInit lets
 * setup go on only when a URL is present. initViews binds the views and wraps the web view in a
 * WebViewController, with this activity as listener and launcher, and onStateMissing loads the
 * intent URL. Controller callbacks drive the progress bar, the title and the status layout. Back
 * first walks the web history.
 */
package cn.quavatro.core.component.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tabs.TabContainer;
import tabs.TabPage;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import app.statepage.StatePageView;

import java.io.Serializable;
import java.util.HashMap;

import app.core.ObjectStore;

import app.platform.ClickGuard;

/**
 * 自定义的基于配置web，对于需要自适应布局和适配不同机型的，可以继承此类，切换不同的布局文件，只需要有对应的布局要素id即可
 */
public class CustomWebActivity extends BaseActivity implements View.OnClickListener, TabContainer.EventListener, WebViewController.WebViewListener, WebViewController.ActivityLauncher {

	public TextView titleView;
	public ImageView settingButton;
	public ImageView closeButton;
	public ProgressBar progressBar;
	public WebViewController webController;
	public StatusFrameLayout statusLayout;

	@Override
	public int getLayoutId() {
		return R.layout.activity_custom_web;
	}

	/**
	 * 启动指定的url
	 * @param context 上下文
	 * @param url 链接
	 */
	public static void start(Context context, String url){
		startWithClass(context,url,CustomWebActivity.class);
	}

	/**
	 * 启动指定的url
	 * @param context 上下文
	 * @param url 链接
	 * @param cls 页面类
	 */
	public static void startWithClass(Context context, String url, Class<? extends CustomWebActivity> cls){
		Intent intent = new Intent(context, cls);
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// An empty URL leaves the data unset, so shouldInit later returns false.
		if(!TextUtils.isEmpty(url)) {
			intent.setData(Uri.parse(url));
		}
		context.startActivity(intent);
		// The slide-in transition applies only when the caller is an activity; finish plays the
		// reverse slide.
		if(context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public boolean shouldInit(Bundle savedInstanceState) {
		// True only when the intent carries a URL.
		return !TextUtils.isEmpty(getIntent().getDataString());
	}

	@Override
	public void initViews() {
		titleView = findViewById(R.id.title);
		closeButton = findViewById(R.id.close);
		settingButton = findViewById(R.id.setting);
		progressBar = findViewById(R.id.web_progress);
		statusLayout = findViewById(R.id.statusLayout);
		WebView webView = findViewById(R.id.webview);
		statusLayout.setEventListener(this);
		// Registers the error page that onPageError switches to.
		registerErrorStatus(statusLayout, getResources().getColor(R.color.windowBackground));
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webController = new WebViewController(webView,this,this);
		if(closeButton != null) {
			closeButton.setOnClickListener(this);
		}
		if(settingButton != null) {
			settingButton.setOnClickListener(this);
		}
		View backButton = findViewById(R.id.back);
		if(backButton != null) {
			backButton.setOnClickListener(this);
		}
		if(webController != null) {
			webController.setupWebView();
		}
	}

	/**
	 * 注册错误状态
	 */
	public void registerErrorStatus(TabContainer container, int backgroundColor){
		// Adds a page under the key error, which switchTo("error") later shows.
		container.addView("error",StatePageView.createPageWithIcon(
				"error",
				backgroundColor,
				0,
				null
		));
	}

	@Override
	public void onStateMissing() {
		String dataString = getIntent().getDataString();
		if(!TextUtils.isEmpty(dataString)){
			if(webController != null) {
				webController.loadUrl(dataString);
			}
		}
	}

	@Override
	public boolean collectState(Bundle outState, HashMap<String, Serializable> states) {
		// Nothing is saved or restored; both methods return false.
		return false;
	}

	@Override
	public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getDataString();
		// Only URLs beginning with http, which covers https, are loaded into the open page; other
		// schemes are ignored.
		if(!TextUtils.isEmpty(url) && url.startsWith("http")){
			if(webController != null) {
				webController.loadUrl(url);
			}
		}
	}

	/**
	 * 收到页面标题
	 * @param view 浏览器
	 * @param title 标题
	 */
	@Override
	public void onTitleReceived(WebView view, String title) {
		if(titleView != null){
			titleView.setText(title == null ? "":title);
		}
	}

	/**
	 * 页面加载完成
	 */
	@Override
	public void onPageLoadFinished(WebView view, String finished) {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if(statusLayout != null) {
			statusLayout.switchTo(null);
		}
		if(closeButton != null) {
			// The close button appears only when the web history has an earlier page; otherwise
			// back already leaves the activity.
			closeButton.setVisibility(view.canGoBack() ? View.VISIBLE:View.GONE);
		}
	}

	/**
	 * 页面开始加载
	 */
	@Override
	public void onPageLoadStarted(WebView view, String url) {
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if(statusLayout != null) {
			statusLayout.switchTo("loading");
		}
	}

	/**
	 * 更新加载进度
	 * @param value 进度
	 */
	@Override
	public void onPageProgressChanged(WebView webView, int value) {
		if(progressBar == null){
			return;
		}
		progressBar.setProgress(value,true);
	}

	/**
	 * 页面加载错误
	 */
	@Override
	public void onPageError(WebView v, String statusMessage, int status, String message) {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if(statusLayout != null) {
			statusLayout.switchTo("error");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The result goes to the controller first, then to the base handling.
		if(webController != null) {
			webController.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Leaves the activity only when the controller is gone or goBack reports that it could not
		// step back.
		if(webController == null || !webController.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		if(webController != null) {
			// The controller is destroyed and cleared before the base onDestroy, so later
			// callbacks find it null.
			webController.destroy();
			webController = null;
		}
		super.onDestroy();
	}

	/**
	 * 页面事件监听
	 * @param pageId 页面标识
	 * @param action 事件
	 * @param params 参数
	 */
	@Override
	public void onTabEvent(TabPage pageId, String action, String params) {
		// The status page's reload action reloads the current page.
		if("reload".equals(action)){
			if(webController != null) {
				webController.reload();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too close together are dropped with a tip, keyed by web.
		if(ObjectStore.getByType(ClickGuard.class).checkFastClickWithTip("web")){
			// 快速点击
			return;
		}
		int id = v.getId();
		// The setting button has a listener but no action. Close finishes, and back goes through
		// onBackPressed, so it first steps back in the web history.
		if(id != R.id.setting){
			if(id == R.id.close){
				finish();
			}else if(id == R.id.back){
				onBackPressed();
			}
		}
	}
}
