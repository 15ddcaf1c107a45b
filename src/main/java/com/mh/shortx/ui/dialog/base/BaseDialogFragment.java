/*
 * A dialog fragment base that inflates its root view once, caches it in contentView and returns
 * the same instance on later onCreateView calls, detaching it from its old parent first. Each
 * onCreateView call writes under the key "first" whether the view was freshly built. It then runs
 * onViewAttached and queues a one-shot idle handler that calls onViewReady once the main thread is
 * idle. The cached view survives onDestroyView, where it is only detached, and is recycled through
 * ClickGuard and cleared in onDestroy. onStart turns the window into a transparent, full-width,
 * wrap-content panel at the bottom, and subclasses can adjust it through configureWindow.
 */
package com.mh.shortx.ui.dialog.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mh.shortx.R;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

/**
 * 通用 DialogFragment 基类。
 *
 * <p>集中处理弹窗生命周期、Fragment 恢复重建、窗口尺寸和 View 引用清理。
 */
public abstract class BaseDialogFragment extends androidx.fragment.app.BaseDialogFragment {

    /**
     * 缓存的根视图，重建界面时复用，Fragment 销毁时回收。 */
public View contentView;

    /**
     * 创建Dialog实例,点击外部可取消.
     *
     * @param savedInstanceState 保存的状态,可能为null.
     * @return 返回一个新建的Dialog实例.
     * @see androidx.fragment.app.DialogFragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 返回对话框的根视图.
     * 首次调用时创建并初始化根视图,之后复用缓存的根视图.
     *
     * @param inflater           布局填充器
     * @param container          父容器
     * @param savedInstanceState 保存的状态
     * @return 对话框布局根视图
     */

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Bundle status = savedInstanceState == null ? new Bundle() : savedInstanceState;
        // Example: the first call finds contentView null, inflates, runs initView and marks
        // first=true. After the view is destroyed while the fragment lives on, the next call
        // reuses the view, skips initView and marks first=false.
        boolean create = contentView == null;
        if (create) {
            contentView = createContentView(inflater, container);
            // createContentView returns null for a zero or negative layout ID, and that case fails
            // fast here.
            if(contentView==null){
                throw new RuntimeException("Fragment View 不能为空!");
            }

            initView(contentView,args,status);
            //成功初始化后声明状态
            status.putBoolean("first",true);
        }else{
            //复用已有view,需要先从父容器移除
            ViewParent viewParent=contentView.getParent();
            // A view can have only one parent; adding the reused view to the new dialog while it
            // is still attached elsewhere would throw.
            if(viewParent!=null && viewParent instanceof ViewGroup){
                ((ViewGroup) viewParent).removeView(contentView);
            }
            status.putBoolean("first",false);
        }
        onViewAttached(contentView,args,status);
        // The lambda captures the same args and status bundles, so onViewReady sees the "first"
        // flag set above.
        Looper.myQueue().addIdleHandler(() -> onIdle(args,status));
        return contentView;
    }

    /**
     * 主线程空闲时调用。
     *
     * @param args Fragment 参数。
     * @param savedInstanceState 保存的状态。
     * @return false 让 IdleHandler 只执行一次。
     */
    public final boolean onIdle(Bundle args,Bundle savedInstanceState) {
        if(this.contentView!=null) {
            onViewReady(this.contentView,args,savedInstanceState);
        }
        // Returning false removes the idle handler after one run; if onDestroy ran first,
        // contentView is null and onViewReady is skipped.
        return false;
    }


    /**
     * 每次返回根视图前调用。
     */
    public void onViewAttached(View contentView,Bundle args,Bundle savedInstanceState){

    }

    /**
     * 主线程空闲时调用。
     */
    public abstract void onViewReady(View contentView,Bundle args,Bundle savedInstanceState);

    /**
     * 初始化基础View控件。
     * @param rootView 根布局。
     */
    public abstract void initView(View rootView,Bundle args,Bundle savedInstanceState);

    /**
     * 由子类返回布局Id。
     * @return 布局ID。
     */
    public  @LayoutRes abstract int getLayoutResId();


    /**
     * 加载Dialog布局。
     * @param inflater 布局渲染器。
     * @param container 父容器。
     * @return 布局,布局Id无效时为null。
     */
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        int layoutResId = getLayoutResId();
        // Only positive resource IDs are inflated.
        return layoutResId>0 ? inflater.inflate(layoutResId, container, false) :null;
    }

    /**
     * Fragment 销毁时回收并释放缓存的根视图.
     * @see androidx.fragment.app.DialogFragment
     */
    @Override
    public void onDestroy() {
        ObjectStore.getByType(ClickGuard.class).recycleViewTree(contentView);
        // Clearing the reference makes onIdle skip onViewReady for a destroyed fragment.
        contentView = null;
        super.onDestroy();
    }

    /**
     * 视图销毁时把缓存的根视图从父容器移除.
     * @see androidx.fragment.app.DialogFragment
     */
    @Override
    public void onDestroyView() {
        // Only detaches the cached view; it stays in contentView so a later onCreateView can reuse
        // it.
        ViewParent parent=contentView.getParent();
        if(parent!=null && parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(contentView);
        }
        super.onDestroyView();
    }

    /**
     * Dialog打开前对各种属性进行更改。
     * @param dialogAttrs 当前Dialog属性。
     * @param deviceMetrics 当前设备参数。
     */
    public void configureWindow(WindowManager.LayoutParams dialogAttrs,DisplayMetrics deviceMetrics){

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window=getDialog().getWindow();
        if (window != null) {
            // 对话框窗口透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // 获取窗口属性
            WindowManager.LayoutParams params=window.getAttributes();
            // 对话框显示的位置
            params.gravity=Gravity.BOTTOM;
            // 获取设备分辨率属性
            DisplayMetrics displayMetrics =getResources().getDisplayMetrics();
            // The window fills the display width and wraps its content height; configureWindow
            // runs after these defaults, so subclass changes win when setAttributes applies them.
            params.width=displayMetrics.widthPixels;
            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
            //调整布局属性
            configureWindow(params,displayMetrics);
            window.setAttributes(params);

            // Clearing translucent status and enabling system bar background drawing lets the
            // navigation bar color set below take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            ObjectStore.getByType(StatusBarUtils.class).setNavigationBarColor(window,getResources().getColor(R.color.colorNavigation,null));
        }
    }
}
