/*
 * A bottom sheet base with a title and top buttons. initView binds the title and wires the
 * optional back and submit views to this fragment's onClick, showing each according to
 * isBackVisible and isSubmitVisible. Any click dismisses the sheet, and a click on submit first
 * calls onSubmit; setTitle writes the title once initView has bound it.
 */
package com.mh.shortx.ui.dialog.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mh.shortx.R;

/**
 * 带标题和顶部按钮的弹窗基类。
 *
 * <p>约定 title、back、submit 三个基础控件，子类只需要布局和提交回调。
 */
public abstract class TitleBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    public TextView titleView;

    @Override
    public void initView(@NonNull View rootView, @NonNull Bundle arguments, @NonNull Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.title);
        View back = rootView.findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
            back.setVisibility(isBackVisible() ? View.VISIBLE : View.GONE);
        }
        View submit = rootView.findViewById(R.id.submit);
        if (submit != null) {
            submit.setOnClickListener(this);
            submit.setVisibility(isSubmitVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 控制左侧返回按钮显示。
     *
     * @return true 显示。
     */
    public boolean isBackVisible() {
        return true;
    }

    /**
     * 控制右侧确认按钮显示。
     *
     * @return true 显示。
     */
    public boolean isSubmitVisible() {
        return true;
    }

    /**
     * 更新弹窗标题。
     *
     * @param title 标题文本。
     */
    public void setTitle(String title) {
        if (titleView == null) {
            return;
        }
        // A null title shows as empty text; before initView or after onDestroy the call is
        // ignored.
        titleView.setText(title == null ? "" : title);
    }

    /**
     * 确认按钮回调，默认不处理。
     */
    public void onSubmit() {
    }

    @Override
    public void onClick(View v) {
        // Back and submit both dismiss the sheet; only submit runs onSubmit first.
        if (v.getId() == R.id.submit) {
            onSubmit();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Clears focus inside the view tree before the base class recycles it.
        getView().clearFocus();
        super.onDestroyView();
    }

        @Override
    public void onDestroy() {
        titleView = null;
        super.onDestroy();
    }


}
