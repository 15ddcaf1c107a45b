/*
 * A bottom-sheet dialog that creates a subject on the server from a name given before it is shown.
 * showTopicDialog stores the name and callback and then shows the dialog. initView binds the
 * views, registers a "loading" overlay page and copies the name into the label. A submit tap that
 * passes the fast-click guard runs onSubmit, which checks login and the name, shows the overlay
 * and calls createSubject. The request runs on the IO scheduler and its result is handled on the
 * main thread: code 0 passes the created bean to the callback and closes the dialog, anything else
 * clears the overlay and shows a notice.
 */
package com.mh.shortx.ui.subject.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.api.ApiService;
import app.core.ObjectStore;
import app.feeds.ToastUtils;
import app.platform.ClickGuard;
import app.rx.BaseObserver;
import app.statepage.StatePageView;
import app.user.UserManager;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.ui.dialog.base.TitleBottomSheetDialogFragment;

import functional.NamedConsumer;

import network.ApiClient;

public class SubjectCreateDialogFragment extends TitleBottomSheetDialogFragment {
    public TextView nameText;
    public EditText editText;
    public StatusFrameLayout statusLayout;

    /**
     * Set by showTopicDialog, usually before the view exists, so initView copies it into nameText
     * once the label is bound.
     */
    public String topicName;
    /**
     * Invoked only after a successful create, with the bean the server returned; cleared in
     * onDestroy.
     */
    public NamedConsumer<SubjectItemBean> callback;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dialog_create_topic;
    }

    @Override
    public void initView(View view, @Nullable Bundle arguments, @Nullable Bundle state) {
        super.initView(view, arguments, state);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Resizing the window for the soft keyboard keeps the edit text and the submit button
            // above the keyboard.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        nameText = view.findViewById(R.id.text_name);
        editText = view.findViewById(R.id.editText);

        statusLayout = view.findViewById(R.id.statusLayout);
        // Registers the overlay under the key "loading", which onSubmit switches to; the second
        // argument is an ARGB colour with partial alpha.
        statusLayout.addView("loading", StatePageView.createPage("loading", 0xaaffffff));
        setTitle("创建专题");
        // The string concatenation turns a null name into the text "null" instead of passing null
        // to setText.
        if (nameText != null) nameText.setText("" + topicName);
    }

    @Override
    public void onSubmit() {
        if (!checkLogin()) return;
        // A null, empty or one-character name such as "a" closes the dialog without sending a
        // request.
        if (TextUtils.isEmpty(topicName) || topicName.length() < 2) {
            ToastUtils.showMessageShort("主题名称获取失败!");
            dismissAllowingStateLoss();
            return;
        }
        // The overlay stays up until onNext or onError clears it or the dialog is dismissed.
        statusLayout.switchToWithState("loading", StatePageView.buildBundle("专题创建中...", 0));
        // The logo is sent as an empty string and the content is whatever was typed, which may be
        // empty.
        createSubject(topicName, "", editText.getText().toString());
    }

    /**
     * Returns false and closes the dialog when no user is logged in, so onSubmit stops before any
     * request.
     */
    public final boolean checkLogin() {
        if (!UserManager.getInstance().isLoggedIn()) {
            ToastUtils.showMessageShort("获取用户信息失败，请稍后重试!");
            dismissAllowingStateLoss();
            return false;
        }
        return true;
    }

    public final void createSubject(String name, String logo, String content) {
        ApiService service = ApiClient.createService(ApiService.class);
        // Observing on the main thread lets the handlers below touch views and show toasts
        // directly.
        service.createSubject(name, logo, content, "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<SubjectItemBean>>() {
                    @Override
                    public void onNext(ResultModel<SubjectItemBean> cardModel) {
                        // Only code 0 counts as success; any other code shows the server's message
                        // and leaves the dialog open for another try.
                        if (cardModel.getCode() == 0) {
                            ToastUtils.showMessageShort("专题创建成功!");
                            if (callback != null) callback.accept(cardModel.getData());
                            dismissAllowingStateLoss();
                        } else {
                            // The null check matters because onDestroy clears statusLayout and a
                            // response can still arrive after that.
                            if (statusLayout != null) statusLayout.switchTo("");
                            ToastUtils.showNotice("" + cardModel.getMsg());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (statusLayout != null) statusLayout.switchTo("");
                        ToastUtils.showNotice("连接服务器出错!");
                    }
                });
    }

    public void showTopicDialog(FragmentManager manager, @NonNull String name, NamedConsumer<SubjectItemBean> callback) {
        // An empty name returns without showing anything, so the callback never fires.
        if (TextUtils.isEmpty(name)) return;
        this.topicName = name;
        this.callback = callback;
        // nameText is null until initView runs; this branch only updates the label when the view
        // already exists.
        if (nameText != null) nameText.setText("" + name);
        super.show(manager, SubjectCreateDialogFragment.class.getSimpleName());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Returns early when ClickGuard reports a fast click, before onSubmit can start a
            // request.
            if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
            onSubmit();
        } else super.onClick(v);
    }

    @Override
    public void onDestroy() {
        // Dropping the view references and the callback means a late network result finds null
        // fields rather than views from a destroyed dialog.
        nameText = null;
        editText = null;
        statusLayout = null;
        callback = null;
        super.onDestroy();
    }
}
