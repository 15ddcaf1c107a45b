/*
 * Extends the platform web view with a fixed configuration. Every constructor calls initSettings,
 * which enables JavaScript and DOM storage, turns off zoom and scroll bars, registers a CmdBridge
 * under the name native and installs a download listener. loadUrl adds the user's session token as
 * a sesid header when the URL belongs to the app's own host. The command handler is set and read
 * through the bridge. destroy drops the bridge, detaches the view and tears it down.
 */
package cn.quavatro.core.component.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;

import androidx.annotation.RequiresApi;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.user.UserToken;

import java.util.HashMap;
import java.util.Map;

import jsbridge.CmdBridge;

import jsbridge.CmdHandler;

import download.WebDownloadListener;

/**
 * 标准web jsbridge的web组件，封装一些基本行为
 * @noinspection JavadocDeclaration
 */
public class WebView extends android.webkit.WebView {

	public CmdBridge jsBridge;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public WebView(Context context) {
		super(context);
		initSettings(context, null);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 布局属性
	 */
	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings(context, attrs);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 布局属性
	 * @param defStyleAttr 属性样式
	 */
	public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSettings(context, attrs);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 布局属性
	 * @param defStyleAttr 布局样式
	 * @param defStyleRes 默认样式
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initSettings(context, attrs);
	}

	/**
	 * 初始化设置
	 */
	public void initSettings(Context context, AttributeSet attrs) {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = getSettings();
		//设置支持js
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		// Remote debugging of page content is switched on only in debug builds; the setting
		// applies to every web view in the process.
		if(BaseApplication.getInstance().isDebug()){
			setWebContentsDebuggingEnabled(true);
		}
		// Compatibility mode lets a secure page load some insecure subresources, such as images,
		// instead of blocking all of them.
		getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		jsBridge = new CmdBridge(this);
		// Page scripts reach the bridge as the global object native.
		this.addJavascriptInterface(jsBridge,"native");
		setDownloadListener(new WebDownloadListener());
	}

	/**
	 * 获取监听
	 * @return 监听器
	 */
	public CmdHandler getCmdHandler(){
		// Returns null once destroy has cleared the bridge.
		return jsBridge == null ? null:jsBridge.getCmdHandler();
	}

	/**
	 * 框架浏览器组件的加载资源接口，加载本站的url将自动将登录sessionid注入到请求头中
	 * @param url 站点链接
	 */
	@Override
	public void loadUrl(String url) {
		if(BaseApplication.getInstance().isOwnHost(url)){
			Map<String, String> headers = new HashMap<>();
			UserToken userToken = BaseApplication.getInstance().getCoreInitializer().getUserToken();
			// The header is added only for a present and valid token; otherwise an own-host URL
			// loads with an empty header map.
			if(userToken != null && userToken.isValid()) {
				headers.put("sesid", userToken.getToken());
			}
			super.loadUrl(url, headers);
		}else {
			super.loadUrl(url);
		}
	}

	/**
	 * 设置Js监听处理器
	 * @param handler js监听处理器
	 */
	public void setCmdHandler(CmdHandler handler){
		// After destroy the handler is silently not set.
		if(jsBridge != null){
			jsBridge.setCmdHandler(handler);
		}
	}

	/**
	 * 资源回收
	 */
	@Override
	public void destroy() {
		if(jsBridge != null){
			jsBridge = null;
		}
		// The view is detached from its parent before its clients are cleared and it is destroyed.
		// An error while clearing the clients does not stop the second stage.
		ViewParent parent = getParent();
		if (parent != null){
			((ViewGroup)parent).removeView(this);
		}
		try {
			setWebViewClient(null);
			setWebChromeClient(null);
			setDownloadListener(null);
		} catch (Exception ignored) {}
		try {
			clearView();
			clearHistory();
			removeAllViews();
			stopLoading();
			getSettings().setJavaScriptEnabled(false);
			super.destroy();
		}catch (Exception ignored){}
	}
}
