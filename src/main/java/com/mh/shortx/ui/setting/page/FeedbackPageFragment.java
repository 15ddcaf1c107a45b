/*
 * Collects a feedback message, an optional email and a type taken from a radio group, then posts
 * them with device details through the API service. initViews binds the views and registers
 * loading, empty and error pages on the status container. onClick validates the input and shows
 * the loading page. The RxJava observer then leaves that page and either closes the screen on
 * success or toasts the server message or a fallback error.
 */
package com.mh.shortx.ui.setting.page;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.api.ApiService;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.R;

import app.core.ObjectStore;

import io.reactivex.disposables.Disposable;

import app.feeds.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;

import network.ApiClient;

import io.reactivex.Observer;

import app.platform.ClickGuard;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import app.statepage.StatePageView;

import tabs.TabContainer;

public class FeedbackPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    /**
     * Holds the named status pages added in initViews. After the request finishes, both callbacks
     * call switchTo with an empty name.
     */
    public TabContainer statusLayout;
    public TextView contentText;
    public TextView emailInput;
    public RadioGroup typeGroup;

    @Override
    public String getTitle() {
        return "意见反馈";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initViews(View root) {
        statusLayout = (TabContainer) root.findViewById(R.id.statusLayout);
        contentText = (TextView) root.findViewById(R.id.text);
        emailInput = (TextView) root.findViewById(R.id.email);
        typeGroup = (RadioGroup) root.findViewById(R.id.type);

        View btn = root.findViewById(R.id.btn);
        btn.setOnClickListener(this);

        statusLayout.addView("loading", StatePageView.createPage("loading", 0XAAFFFFFF));
        statusLayout.addView("empty", StatePageView.createPage("empty", 0XAAFFFFFF));
        statusLayout.addView("error", StatePageView.createPage("error", 0XAAFFFFFF));
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> superState) {
        return false;
    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> superState) {
        return false;
    }


    @Override
    public void onClick(View v) {
        // When the shared ClickGuard reports a fast click, the tap is dropped before any work, so
        // rapid repeated taps cannot start several submissions.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btn) {
            String content = contentText.getText().toString();
            String email = emailInput.getText().toString();
            // type stays 0 when no button is checked or a button other than type_1 or type_2 is
            // checked. For example, with type_2 checked the request sends 2.
            int type = 0;

            if (typeGroup.getCheckedRadioButtonId() == R.id.type_1) {
                type = 1;
            } else if (typeGroup.getCheckedRadioButtonId() == R.id.type_2) {
                type = 2;
            }


            // isEmpty catches null and "". The length check also rejects a single character, so
            // "a" shows the hint while "ok" is sent. The email is not validated and may be empty.
            if (TextUtils.isEmpty(content) || content.length() < 2) {
                ToastUtils.showHint("反馈的内容不能为空哦！");
            } else {
                statusLayout.switchToWithState("loading", StatePageView.buildBundle("反馈发送中...", 0));
                // Device details are joined as label:value pairs, each ending in '|', and sent as
                // the ext argument. Only the manufacturer is lower-cased.
                StringBuffer ext = new StringBuffer();
                ext.append("手机品牌:").append(Build.MANUFACTURER.toLowerCase()).append("|");
                ext.append("手机型号:").append(Build.MODEL).append("|");
                ext.append("系统版本:").append(Build.VERSION.RELEASE).append("|");
                // The call runs on the IO scheduler and delivers its results on the main thread,
                // which the view switches and toasts in the callbacks require.
                ApiClient.createService(ApiService.class).submitFeedback(type, content, email, ext.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultModel<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultModel<String> result) {
                        statusLayout.switchTo("");
                        // Code 0 means success. The screen is closed by a back press only while
                        // the fragment is still attached to an activity, then a thank-you toast is
                        // shown. Any other code toasts the server message, and "" + turns a null
                        // message into the text "null".
                        if (result.getCode() == 0) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            ToastUtils.showMessageShort("反馈我们已收到，感谢您的支持!");
                        } else {
                            ToastUtils.showMessage("" + result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request failure returns to the form with a fallback contact message.
                        // The typed content and email are not cleared, so the user can try again.
                        statusLayout.switchTo("");
                        ToastUtils.showMessage("反馈失败，请通过QQ，微信公众号等方式联系我们！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }
}
