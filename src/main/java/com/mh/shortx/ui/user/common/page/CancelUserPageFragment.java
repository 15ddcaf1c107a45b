/*
 * Lets a logged-in user request account cancellation. The user ticks the cancellation agreement
 * and confirms in a dialog. The login is then rechecked through UserAuthorizeActivity.checkLogin
 * before a "user_cancel" task is posted to ApiService.submitTask. The tick state lives in the
 * agreement view's selected flag, which updateAgreement writes and onClick reads, and the step
 * button's background mirrors it. The server reply is handled on the main thread. Code 0 or -3000
 * logs the user out and closes the host activity, and any other code shows the returned message.
 */
package com.mh.shortx.ui.user.common.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.core.ObjectStore;
import app.feeds.ThemeColors;
import app.feeds.ToastUtils;
import app.font.FontCache;
import app.platform.ClickGuard;
import app.statepage.StatePageView;
import app.user.UserManager;
import app.util.Md5Utils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.R;
import com.mh.shortx.common.other.UrlClickableSpan;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;

import com.mh.shortx.common.span.SpanTextBuilder;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import network.ApiClient;

import org.json.JSONObject;

import tabs.TabContainer;

import app.api.ApiService;

import io.reactivex.Observer;

public class CancelUserPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener {

    public TabContainer statusLayout;
    public TextView stepButton,agreementView;

    @Override
    public int getLayoutId() {
        return R.layout.page_user_cancel;
    }

    @Override
    public void initViews(View view) {
        this.statusLayout = view.findViewById(R.id.statusLayout);
        statusLayout.addView("loading", StatePageView.createPage("loading", ThemeColors.getThemeAltColor()));
        statusLayout.addView("empty", StatePageView.createPage("empty", ThemeColors.getThemeAltColor()));
        statusLayout.addView("error", StatePageView.createPage("error", ThemeColors.getThemeAltColor()));

        this.stepButton = view.findViewById(R.id.id_step_view_btn);
        this.agreementView = view.findViewById(R.id.id_agreement);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(this.getResources().getColor(android.R.color.transparent));

        // Without a logged-in user there is no account to cancel, so the host is asked to go back.
        // The setup below still runs.
        if (!UserManager.getInstance().isLoggedIn() && null != this.getActivity()) {
            this.getActivity().onBackPressed();
        }
        stepButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);

        FontCache.getInstance().setTypeface(agreementView, "iconfont");
        updateAgreement(false);
    }

    /**
     * Writes the tick state into agreementView's selected flag, which onClick reads. No other code
     * here calls setSelected, so this is the only place the tick changes. Both views must exist
     * and the fragment must be attached, because the colours come from getContext(). The link
     * opens the cancellation agreement under the host.server system property or the default host.
     */
    public final void updateAgreement(boolean selected) {
        if (null != this.agreementView && null != stepButton) {
            SpanTextBuilder textBuilder = new SpanTextBuilder();
            if (selected) {
                this.stepButton.setBackgroundResource(R.drawable.app_button_background);
                textBuilder.appendStyled(this.getResources().getString(R.string.icon_xuanze), new ForegroundColorSpan(ContextCompat.getColor(this.getContext().getApplicationContext(), R.color.colorAccent)));
            } else {
                this.stepButton.setBackgroundResource(R.drawable.app_button_background_none);
                textBuilder.appendStyled(this.getResources().getString(R.string.icon_unxuanze), new ForegroundColorSpan(ContextCompat.getColor(this.getContext().getApplicationContext(), R.color.colorCommonOther)));
            }
            textBuilder.append("  我已阅读并同意 ");
            textBuilder.appendStyled("《注销协议》", new UrlClickableSpan("注销协议",
                    System.getProperty("host.server", "https://static.example") + "/app/view/cancel_agreement.html"),
                    new ForegroundColorSpan(ContextCompat.getColor(this.getContext().getApplicationContext(), R.color.colorAccent)));
            agreementView.setText(textBuilder);
            agreementView.setSelected(selected);
        }
    }

    @Override
    public boolean collectState(Bundle params, HashMap<String, Serializable> storeMap) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle params, HashMap<String, Serializable> storeMap) {
        return false;
    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public void onClick(View view) {
        if (ObjectStore.getByType(ClickGuard.class).checkFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.id_step_view_btn:
                // The step button stays clickable while unticked. This check, not the grey
                // background, is what blocks it.
                if (!agreementView.isSelected()) {
                    ToastUtils.showHint("请阅读并勾选同意注销协议");
                    return;
                }
                // The confirming action is wired to the negative button and the cancelling action
                // to the positive one, so reauthorize runs only from the "确定注销" button.
                new AlertDialog.Builder(this.getContext())
                        .setMessage("您正在进行账号注销操作，账号注销后，您的收藏等数据将全部清空，确认要注销吗?")
                        .setNegativeButton("确定注销", this::reauthorize)
                        .setPositiveButton("取消操作", CancelUserPageFragment::ignoreDialog)
                        .show();
                break;
            case R.id.id_agreement:
                // 切换显示
                this.updateAgreement(!agreementView.isSelected());
                break;
            default:
                //ignore
                break;
        }
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
        // ignore
    }

    /**
     * Confirms a current login before cancelling. When the user is already logged in, onTokenReady
     * runs synchronously inside checkLogin. Otherwise the login screen opens, and onTokenReady
     * runs only if that login succeeds.
     */
    public final void reauthorize(DialogInterface dialog, int which) {
        UserAuthorizeActivity.checkLogin(CancelUserPageFragment.this.getActivity(), CancelUserPageFragment.this::onTokenReady);
    }

    private void onTokenReady(UserToken token) {
        // 重新获取了token，执行注销操作
        if (null == token || !token.isValid()) {
            return;
        }
        // token验证完成
        // 提交注销任务
        submitCancel(token.getUid());
    }

    /**
     * A uid below 1 is rejected and nothing is sent. The task number is the MD5 of "user_cancel_"
     * plus the uid. For example, uid 42 always gives the hash of "user_cancel_42", so repeated
     * submissions for one account carry the same number. The request runs on the io scheduler, and
     * its result is delivered on the main thread, where the views and dialogs are touched.
     */
    public final void submitCancel(long uid) {
        if (null == statusLayout || uid < 1) {
            return;
        }
        statusLayout.switchToWithState("loading", StatePageView.buildBundle("", 0));
        Map<String, Object> params = new HashMap<>();
        params.put("type", "user_cancel");
        params.put("source", "user");
        params.put("no", "" + Md5Utils.md5String("user_cancel_" + uid));
        JSONObject jsonObject = new JSONObject(params);
        ApiClient.createService(ApiService.class).submitTask(jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultModel<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // ignore
                    }

                    @Override
                    public void onNext(ResultModel<String> stringResultModel) {
                        // On code 0 the account is logged out locally before the dialog. If the
                        // fragment is detached, no dialog appears and the activity is not finished
                        // here.
                        if (stringResultModel.getCode() == 0) {
                            UserManager.getInstance().logout();
                            if (null != getContext()) {
                                new AlertDialog.Builder(getContext())
                                        .setMessage("注销申请已提交成功，当前用户账号已注销！")
                                        .setPositiveButton("确定", this::onConfirm)
                                        .setOnDismissListener(this::onDismissed)
                                        .show();
                            }
                        } else if (stringResultModel.getCode() == -3000) {
                            // For -3000 the user is logged out and, after a toast asking for a new
                            // login, the host activity closes without a dialog.
                            UserManager.getInstance().logout();
                            ToastUtils.showMessageShort("登陆失效，请重新登陆！");
                            if (null != getActivity()) {
                                getActivity().finish();
                            }
                        } else {
                            ToastUtils.showNotice("" + stringResultModel.getMsg());
                        }
                        // Runs after every reply code, including the branches that finish the
                        // activity.
                        if (null != CancelUserPageFragment.this.getStatusLayout()) {
                            CancelUserPageFragment.this.getStatusLayout().switchTo("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only switches the status layout and shows a retry
                        // toast. The user stays logged in.
                        if (null != CancelUserPageFragment.this.getStatusLayout()) {
                            CancelUserPageFragment.this.getStatusLayout().switchTo("");
                        }
                        ToastUtils.showNotice("连接服务器出错，请稍后重试！");
                    }

                    @Override
                    public void onComplete() {
                        // ignore
                    }

                    // Ignores the press. Closing is left to onDismissed, which runs for this
                    // button and for any other way the dialog is dismissed.
                    private void onConfirm(DialogInterface dialog, int which) {
                        // ignore
                    }

                    private void onDismissed(DialogInterface dialog) {
                        if (null != getActivity()) {
                            getActivity().finish();
                        }
                    }
                });
    }

    private TabContainer getStatusLayout() {
        return statusLayout;
    }

}
