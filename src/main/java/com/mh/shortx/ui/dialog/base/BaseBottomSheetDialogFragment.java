/*
 * A bottom sheet dialog fragment base that does not show once the fragment manager has saved
 * state. It inflates the subclass layout and passes it to initView with non-null argument and
 * state bundles, then styles the dialog, colors its navigation bar and sets its dismiss animation.
 * onCreate sets the style before the dialog is built. onCreateDialog then colors the window and
 * configures the animation, and onCreateView runs setupCancelable before inflating. Subclasses
 * supply getLayoutResId and initView, and may override the cancel, animation, color and show
 * checks.
 */
package com.mh.shortx.ui.dialog.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.AppBottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mh.shortx.R;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

/**
 * 底部滑动弹窗基类。
 *
 * <p>统一处理 BottomSheetDialogFragment 的样式、显示前状态检查、点击事件入口、窗口导航区颜色。
 */
public abstract class BaseBottomSheetDialogFragment extends AppBottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Committing the show transaction after state is saved would throw IllegalStateException,
        // so the request is dropped instead.
        if (!canShow(manager)) {
            return;
        }
        super.show(manager, tag);
    }

    /**
     * 底部弹窗显示前检查，状态已保存时不再提交 Fragment 事务。
     *
     * @param manager 事务管理器。
     * @return true 时继续显示。
     */
    public boolean canShow(@NonNull FragmentManager manager) {
        return !manager.isStateSaved();
    }

    /**
     * 创建并填充界面内容。
     *
     * @param inflater 布局填充器。
     * @param parent 父容器。
     * @param savedInstanceState 保存的状态。
     * @return 根视图。
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        setupCancelable();
        // Missing arguments or saved state become empty bundles, so initView can read keys without
        // null checks; values written into these fresh bundles are not kept anywhere.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Bundle status = savedInstanceState == null ? new Bundle() : savedInstanceState;
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(getLayoutResId(), parent, false);
        initView(view, args, status);
        return view;
    }

    /**
     * 由子类配置弹窗是否可取消。
     */
    public void setupCancelable() {
        setCancelable(true);
    }

    /**
     * 根据弹窗需求配置关闭动画。
     *
     * @param dialog BottomSheetDialog 实例。
     */
    public void configureDismissAnimation(@NonNull BottomSheetDialog dialog) {
        dialog.setDismissWithAnimation(true);
    }

    /**
     * 获取布局资源 ID。
     */
    public abstract int getLayoutResId();

    /**
     * 初始化 Dialog 内部控件和数据。
     *
     * @param rootView Dialog 根视图。
     * @param arguments 启动参数。
     * @param savedInstanceState 保存的状态。
     */
    public abstract void initView(@NonNull View rootView, @NonNull Bundle arguments, @NonNull Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        // Releases the view tree through the shared ClickGuard before the base class drops the
        // view, while getView() still returns it.
        ObjectStore.getByType(ClickGuard.class).recycleViewTree(getView());
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before onCreateDialog builds the dialog, for it to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The window can be null; then the navigation color is skipped but the dismiss animation
        // is still configured.
        if (dialog.getWindow() != null) {
            ObjectStore.getByType(StatusBarUtils.class).setNavigationBarColor(dialog.getWindow(), getNavigationColor());
        }
        configureDismissAnimation(dialog);
        return dialog;
    }

    /**
     * BottomSheet 导航栏颜色，默认使用 colorNavigation。
     *
     * @return ARGB 颜色。
     */
    public int getNavigationColor() {
        return getResources().getColor(R.color.colorNavigation);
    }
}
