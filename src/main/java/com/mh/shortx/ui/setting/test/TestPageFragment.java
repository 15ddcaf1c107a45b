/*
 * Provides a menu of manual test actions on top of MenusFragment: createItems adds five keyed
 * entries, and onMenuItemSelected branches on the selected key. initViews puts the payment SDK
 * into its sandbox environment, sets the payment channel's app key and registers the picker
 * launcher, so it must run before any entry is chosen. The two payment entries fetch order data
 * from the pay API on an io thread and hand the returned map, on the main thread, to the matching
 * social channel's doSend, which only logs the outcome. The reward entry shows a reward ad and
 * logs each listener event, and picker results come back through onActivityResult.
 */
package com.mh.shortx.ui.setting.test;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.alipay.sdk.app.EnvUtils;

import androidx.annotation.NonNull;

import app.pay.api.PayApi;

import app.social.channel.AlipayChannel;
import app.social.channel.WechatChannel;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.picker.PickerDataActivity;
import com.mh.shortx.ui.setting.base.MenusFragment;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import media.MediaAd;
import media.MediaManager;
import media.RewardMediaListener;

import com.mh.shortx.ui.setting.base.MenuItem;

import network.ApiClient;

import app.rx.BaseObserver;

import io.reactivex.schedulers.Schedulers;

public class TestPageFragment extends MenusFragment implements ActivityResultCallback<Bundle> {

    /**
     * Assigned in initViews with this fragment as the callback, so the picker entry relies on
     * initViews having run.
     */
    public ActivityResultLauncher<Bundle> pickerLauncher;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        // The environment and the app key are set each time the views are built, before any
        // payment entry can be selected.
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        AlipayChannel.setAppKey("YOUR_ALIPAY_APP_ID");
        pickerLauncher = registerForActivityResult(PickerDataActivity.getResultContract(), this);

    }

    @Override
    public List<MenuItem> createItems(List<MenuItem> items) {
        // Each key must match a string compared in onMenuItemSelected, since a key with no branch
        // there does nothing when it is selected.
        items.add(new MenuItem("句子选择器", "feed_picker"));
        items.add(new MenuItem("微信支付", "wechatpay"));
        items.add(new MenuItem("支付宝支付", "alipay"));
        items.add(new MenuItem("激励广告", "reward"));
        items.add(new MenuItem("积分明细", "score_detail"));
        return items;
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        if ("feed_picker".equals(item.getKey())) {
            pickerLauncher.launch(new Bundle());
        } else if ("score_detail".equals(item.getKey())) {
            // The detail page is started inside the login callback, so it opens only after
            // checkLogin hands over a token.
            UserAuthorizeActivity.checkLogin(getActivity(), new UserAuthorizeActivity.LoginCallback() {
                @Override
                public void onLogin(UserToken token) {
                    DataViewBean dataViewBean  = new DataViewBean("score_detail", "积分明细", "pay/score/details", new int[]{61},
                            true, true, false, 1, false, "暂未获得过积分", "", 1);
                    CommonDataViewActivity.start(TestPageFragment.this.getContext(), "积分明细", dataViewBean);
                }
            });
        } else if ("reward".equals(item.getKey())) {
            // The boolean from showReward is only logged; every listener event is logged, and
            // onRewardResult returns false.
            boolean result = MediaManager.getInstance().showReward(getActivity(), true, new RewardMediaListener() {
                @Override
                public void onMediaPresent(int type) {
                    Logger.logInfo("onMediaPresent", type);
                }

                @Override
                public void onMediaFailed(int type, String msg) {
                    Logger.logInfo("onMediaFailed", type, msg);
                }

                @Override
                public void onMediaClick(int type, boolean stop) {
                    Logger.logInfo("onMediaFailed", type, stop);
                }

                @Override
                public void onMediaTick(int type, long second) {
                    Logger.logInfo("onMediaTick", type, second);
                }

                @Override
                public void onMediaDismissed(int type) {
                    Logger.logInfo("onMediaDismissed", type);
                }

                @Override
                public boolean onRewardResult(int type, int reward, MediaAd mediaAd) {
                    Logger.logInfo("onMediaStatusChange", type, reward);
                    return false;
                }
            });
            Logger.logInfo("加载激励视频", result);
        } else if ("wechatpay".equals(item.getKey())) {

            // The service base comes from host.server with a fallback host; the request passes the
            // channel name, a fixed numeric argument and the channel's "appkey" parameter, and
            // results are observed on the main thread because doSend needs the activity.
            ApiClient.createService(System.getProperty("host.server", "http://api.example:88") + "/api/rest/", PayApi.class)
                    .requestPay("weixin", 1L, SocialManager.get(WechatChannel.class).getParam("appkey"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultModel<HashMap<String, String>>>() {
                        @Override
                        public void onError(@NonNull Throwable e) {
                            // The base handler runs first, then the error's localized message is
                            // logged.
                            super.onError(e);
                            Logger.logDebug("onError", e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(@NonNull ResultModel<HashMap<String, String>> result) {
                            Logger.logDebug("onNext", result.getData());
                            // The server's data map goes unchanged to the channel's doSend, whose
                            // callback only logs the code, the message and the data.
                            SocialManager.get(WechatChannel.class).doSend(getActivity(),
                                    result.getData(), (code, msg, data) -> logResult(code, msg, data));
                        }

                        private void logResult(int code, String msg, Map data) {
                            Logger.logDebug("code:" + code, "msg:" + msg, data);
                        }
                    });

        } else if ("alipay".equals(item.getKey())) {

            // This follows the other payment flow but with another numeric argument and a null
            // key, and with no onError override, so failures reach only BaseObserver's own
            // handler.
            ApiClient.createService(System.getProperty("host.server", "http://api.example:88") + "/api/rest/", PayApi.class)
                    .requestPay("alipay", 2L, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultModel<HashMap<String, String>>>() {
                        @Override
                        public void onNext(@NonNull ResultModel<HashMap<String, String>> result) {
                            SocialManager.get(AlipayChannel.class)
                                    .doSend(getActivity(), result.getData(), (code, msg, data) -> logResult(code, msg, data));
                        }

                        private void logResult(int code, String msg, Map data) {
                            Logger.logDebug("code:" + code, "msg:" + msg, data);
                        }
                    });

        }
    }

    @Override
    public boolean collectState(Bundle extras, HashMap<String, Serializable> cache) {
        // Neither state hook stores or restores anything.
        return false;
    }

    @Override
    public boolean restoreState(Bundle extras, HashMap<String, Serializable> cache) {
        return false;
    }

    @Override
    public void onActivityResult(Bundle result) {
        // Only the "text" entry of the picker's result bundle is logged.
        Logger.logDebug("onActivityResult", result.get("text"));
    }
}
