/*
 * Fills a fragment with a single web view inside a status layout built in code, with no title bar.
 * createContentView creates the layout, registers loading and error pages and wraps a new web view
 * in a WebViewController. initViews sets up the controller and routes the back key to the web
 * history. onStateMissing loads the URL from the data argument, and web state is saved and
 * restored through the controller. Page callbacks switch the status layout between loading, error
 * and the page.
 */
package cn.quavatro.core.component.web.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tabs.TabContainer;
import tabs.TabPage;

import cn.quavatro.core.R;
import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import app.statepage.StatePageView;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 单个web布局，将直接填充整个布局，不含任何头部栏，底部栏。点击返回事件，直接由web内部处理。
 */
public class SingleWebFragment extends BaseFragment implements TabContainer.EventListener, WebViewController.WebViewListener, WebViewController.ActivityLauncher {

	public WebViewController webController;
	public StatusFrameLayout statusLayout;

	@Override
	public int getLayoutId() {
		// Uses no layout resource, since createContentView builds the views in code.
		return 0;
	}

	/**
	 * 创建内容视图
	 * @param inflater 视图填充器
	 * @param parent 父容器
	 * @return 视图容器，产生的statusLayout，不应该再被添加到任何视图容器中
	 */
	@Override
	public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
		statusLayout = new StatusFrameLayout(getContext());
		statusLayout.setEventListener(this);
		registerStatus(statusLayout, getResources().getColor(R.color.windowBackground));
		// Built on the application context, so the web view does not hold the hosting activity.
		WebView webView = new cn.quavatro.core.component.web.WebView(getContext().getApplicationContext());
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// -1 for width and height is MATCH_PARENT, so the web view fills the status layout.
		statusLayout.addView(webView,-1,-1);
		webController = new WebViewController(webView,this,this);
		return statusLayout;
	}

	/**
	 * 注册加载与错误状态页
	 * @param container 容器
	 * @param backgroundColor 背景色
	 */
	public void registerStatus(TabContainer container, int backgroundColor){
		container.addView("loading",StatePageView.createPageWithIcon(
				"loading",
				backgroundColor,
				0,
				null
		));
		container.addView("error",StatePageView.createPageWithIcon(
				"error",
				backgroundColor,
				0,
				null
		));
	}

	@Override
	public void initViews(View rootView) {
		if(webController != null) {
			webController.setupWebView();
		}
		// The root must be focusable and focused to receive key events.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener((v, keyCode, event) -> {
			// Acts only on key release. Back is consumed when the controller steps back in the
			// history; otherwise it falls through to the host's default handling.
			if(event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return webController != null && webController.goBack();
				}
			}
			return false;
		});
	}

	@Override
	public void onStateMissing() {
		// The URL comes from the data argument; an absent key gives an empty string, and nothing
		// loads.
		String url = getArguments().getString("data","");
		if(!TextUtils.isEmpty(url)){
			if(webController != null) {
				webController.loadUrl(url);
			}
		}
	}

	/**
	 * 页面事件监听
	 * @param pageId 页面标识
	 * @param action 事件
	 * @param params 参数
	 */
	@Override
	public void onTabEvent(TabPage pageId, String action, String params) {
		if("reload".equals(action)){
			if(webController != null) {
				webController.reload();
			}
		}
	}

	@Override
	public boolean collectState(Bundle outState, HashMap<String, Serializable> states) {
		// Delegates to the controller; returns false when the controller is gone.
		return webController != null && webController.saveState(outState,states);
	}

	@Override
	public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
		return webController != null && webController.restoreState(savedInstanceState,states);
	}

	/**
	 * 收到页面标题
	 * @param view 浏览器
	 * @param title 标题
	 */
	@Override
	public void onTitleReceived(WebView view, String title) {
		// Passes the title to the fragment's setTitle, with null shown as empty.
		setTitle(title == null ? "":title);
	}

	/**
	 * 页面加载完成
	 */
	@Override
	public void onPageLoadFinished(WebView view, String finished) {
		if(statusLayout != null) {
			statusLayout.switchTo(null);
		}
	}

	/**
	 * 页面开始加载
	 */
	@Override
	public void onPageLoadStarted(WebView view, String url) {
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

	}

	/**
	 * 页面加载错误
	 */
	@Override
	public void onPageError(WebView v, String statusMessage, int status, String message) {
		if(statusLayout != null) {
			statusLayout.switchTo("error");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if(webController != null) {
			webController.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		if(webController != null) {
			webController.destroy();
			webController = null;
		}
		super.onDestroy();
	}
}
