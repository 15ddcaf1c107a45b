/*
 * Adds a title bar, back and setting buttons and a progress bar to the single web fragment by
 * inflating the same layout as CustomWebActivity instead of building views in code. initViews
 * binds those views, registers the status pages and builds the controller, then hands over to the
 * parent for controller setup and back-key routing. Page callbacks update the progress bar and
 * back button around the parent's handling. State saving is turned off.
 */
package cn.quavatro.core.component.web.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.R;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import tabs.TabContainer;

import java.io.Serializable;
import java.util.HashMap;

import app.core.ObjectStore;

import app.platform.ClickGuard;

/**
 * 带有头部标题栏的单Web布局fragment
 */
public class TitleSingleWebFragment extends SingleWebFragment implements View.OnClickListener {

	public TextView titleView;
	public ImageView settingButton;
	public ImageView backButton;
	public ProgressBar progressBar;

	@Override
	public int getLayoutId() {
		return R.layout.activity_custom_web;
	}

	/**
	 * 创建内容视图
	 * @param inflater 视图填充器
	 * @param parent 父容器
	 * @return 布局视图
	 */
	@Override
	public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
		// attachToRoot is false, so the caller adds the view to its parent.
		return inflater.inflate(getLayoutId(),parent,false);
	}

	/**
	 * 初始化
	 * @param rootView 根视图
	 */
	@Override
	public void initViews(View rootView) {
		titleView = rootView.findViewById(R.id.title);
		backButton = rootView.findViewById(R.id.back);
		settingButton = rootView.findViewById(R.id.setting);
		progressBar = rootView.findViewById(R.id.web_progress);
		statusLayout = rootView.findViewById(R.id.statusLayout);
		WebView webView = rootView.findViewById(R.id.webview);
		titleView.setGravity(Gravity.CENTER);
		statusLayout.setEventListener(this);
		registerStatus(statusLayout, getResources().getColor(R.color.windowBackground));
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webController = new WebViewController(webView,this,this);
		if(backButton != null) {
			backButton.setOnClickListener(this);
		}
		if(settingButton != null) {
			settingButton.setOnClickListener(this);
			// The setting button keeps its listener but is hidden.
			this.settingButton.setVisibility(View.GONE);
		}
		if(webController != null) {
			webController.setupWebView();
		}
		// The parent runs last, after webController is set, so its back-key listener has a
		// controller to use.
		super.initViews(rootView);
	}

	@Override
	public void registerStatus(TabContainer container, int backgroundColor) {
		super.registerStatus(container, backgroundColor);
		// Removes the loading page after the parent registers it, leaving the progress bar as the
		// loading indicator.
		container.remove("loading");
	}

	@Override
	public boolean collectState(Bundle outState, HashMap<String, Serializable> states) {
		// State saving is off here, unlike in the parent, which delegates to the controller.
		return false;
	}

	@Override
	public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
		return false;
	}

	/**
	 * 收到页面标题
	 * @param view 浏览器
	 * @param title 标题
	 */
	@Override
	public void onTitleReceived(WebView view, String title) {
		super.onTitleReceived(view, title);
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
		super.onPageLoadFinished(view, finished);
		if(backButton != null) {
			// The back button shows only when the web history has an earlier page.
			backButton.setVisibility(view.canGoBack() ? View.VISIBLE:View.GONE);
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
		// The bar is shown before the parent switches the status layout.
		super.onPageLoadStarted(view, url);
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

	@Override
	public void onClick(View v) {
		if(ObjectStore.getByType(ClickGuard.class).checkFastClickWithTip("web")){
			// 快速点击
			return;
		}
		int id = v.getId();
		// Only the back id reaches goBack. Its result is ignored, so at the start of the history
		// the click does nothing.
		if(id != R.id.setting && id != R.id.close && id == R.id.back){
			if(webController != null){
				webController.goBack();
			}
		}
	}

	/**
	 * 页面加载错误
	 */
	@Override
	public void onPageError(WebView v, String statusMessage, int status, String message) {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		super.onPageError(v, statusMessage, status, message);
	}
}
