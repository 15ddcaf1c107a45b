/*
 * Sells membership plans: it reads the "pay" config for plan items, shows one price button per
 * item and, after the user authorizes, lets them pick Alipay or WeChat Pay. The chosen plan id and
 * channel go to PayApi.createOrder on a worker thread; the result reaches PayParamsCallback on the
 * main thread, which hands the returned parameters to the matching PayManager platform. The
 * outcome comes back through onPayResult, which shows the "success" status view and refreshes the
 * user. delayMillis is written when the order is created and read when the result arrives, so it
 * carries the channel's refresh delay between the two calls.
 */
package com.mh.shortx.ui.user.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import annotation.NonNullRef;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.member.bean.Member_ItemsConfig;

import api.PayApi;

import config.ConfigManager;

import env.PayEnv;

import font.FontManager;

import log.Logger;

import net.ApiClient;

import observer.ReferenceObserver;

import pay.PayManager;

import payitem.PayItem;

import payplatform.AlipayPlatform;
import payplatform.WeixinPayPlatform;

import scheduler.WorkerSchedulers;

import status.StatusLayout;
import status.StatusView;

import statusbar.StatusBarHelper;

import statusview.StatusItem;

import uithread.UiSchedulers;

import app.user.UserManager;

import util.DefaultBinders;
import util.ToastUtil;

import web.WebLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberPayActivityBak extends BaseActivity implements View.OnClickListener, PayManager.PayCallback, StatusLayout.EventListener {

    /**
     * Plan items from config; null when the config is absent or its status is off. initViews only
     * builds buttons if this was already filled.
     */
    private List<PayItem> items;
    private ViewGroup buttonContainer;
    private StatusLayout statusLayout;
    /**
     * User refresh delay for the current payment, set per channel in createOrder and used in
     * onPayResult.
     */
    private int delayMillis;

    /**
     * Lets the static PayParamsCallback reach the private status layout of the activity it holds.
     */
    public static StatusLayout getStatusLayout(MemberPayActivityBak activity) {
        return activity.statusLayout;
    }

    private void onAuthorized(long id, UserToken token) {
        showPayMethods(id);
    }

    /**
     * Only the "alipay" and "weixin" flags place an order; any other flag returns before the
     * loading view is shown. The view and boolean arguments are not used.
     */
    private void createOrder(long lid, View v, boolean b, String flag) {
        String key;
        if ("alipay".equals(flag)) {
            key = null;
            delayMillis = 0;
        } else if ("weixin".equals(flag)) {
            // WeChat orders send the platform's "appkey" parameter and wait 6000 ms before
            // refreshing the user; Alipay sends a null key and refreshes at once.
            key = PayManager.get(WeixinPayPlatform.class).getParam("appkey");
            delayMillis = 6 * 1000;
        } else {
            return;
        }
        statusLayout.show("loading");
        // The request runs on a worker thread, and its result is delivered on the main thread so
        // the callback can touch views and start the payment.
        ApiClient.create(PayApi.class)
                .createOrder(flag, lid, key)
                .subscribeOn(WorkerSchedulers.worker())
                .observeOn(UiSchedulers.main())
                .subscribe(new PayParamsCallback(this, flag));
    }

    private void showPayMethods(long lid) {
        List<ItemMenuDialogFragment.MenuItem> menus = new ArrayList<>();
        menus.add(new ItemMenuDialogFragment.MenuItem("alipay", "支付宝支付"));
        menus.add(new ItemMenuDialogFragment.MenuItem("weixin", "微信支付"));
        // The selected item's key ("alipay" or "weixin") becomes the flag passed to createOrder,
        // together with the plan id captured here.
        ItemMenuDialogFragment.show(getSupportFragmentManager(), menus, (v, b, d) -> createOrder(lid, v, b, d));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_pay;
    }

    @Override
    public void setupStatusBar(StatusBarHelper imersion) {
        imersion.setTranslucent(getWindow());
        imersion.setLightStatusBar(getWindow(), true);
        imersion.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorAccent));
    }

    @Override
    public boolean handleIntentExtras(Bundle extras, HashMap<String, Serializable> snapshot) {
        return false;
    }

    @Override
    public boolean handleSavedExtras(Bundle extras, HashMap<String, Serializable> snapshot) {
        return false;
    }

    @Override
    public void initViews() {
        statusLayout = findViewById(R.id.statusLayout);
        buttonContainer = findViewById(R.id.id_button_container);

        findViewById(R.id.agreement).setOnClickListener(this);

        FontManager
                .getInstance()
                .apply(findViewById(R.id.desc), "iconfont");

        statusLayout.setEventListener(this);
        statusLayout.register("loading", StatusItem.loading("loading", 671088640));
        // "success" is the view shown after a paid result, and onPayResult switches to it.
        statusLayout.register("success", new StatusItem(new Bundle(), R.layout.item_member_pay_success_view, DefaultBinders.create(), "submit"));

        if (items != null) {
            LayoutInflater inflater = getLayoutInflater();
            for (PayItem item : items) {
                View view = inflater.inflate(R.layout.item_member_button_view, null);
                TextView btn = view.findViewById(R.id.btn);
                // The plan id is stored as a Long tag; onClick reads it back to know which plan
                // was tapped.
                btn.setTag(Long.valueOf(item.getId()));
                btn.setOnClickListener(this);
                // Amounts are in cents. For example, 3000 gives 30.0, a whole number, so the text
                // is "¥ 30元 / name"; 1990 gives 19.9, so the one-decimal format gives "¥ 19.9元 /
                // name".
                float yuan = item.getAmount() / 100f;
                if (yuan == (int) yuan) {
                    btn.setText(String.format("¥ %.0f元 / %s", yuan, item.getName()));
                } else {
                    btn.setText(String.format("¥ %.1f元 / %s", yuan, item.getName()));
                }
                // The sale label stays hidden unless the item has non-empty sale text.
                if (!TextUtils.isEmpty(item.getSale())) {
                    TextView sale = view.findViewById(R.id.sale);
                    sale.setText(item.getSale());
                    sale.setVisibility(View.VISIBLE);
                }
                buttonContainer.addView(view);
            }
        }
    }

    @Override
    public void onExtraSetup() {

    }

    @Override
    public boolean loadPayItems(Bundle bundle) {
        Member_ItemsConfig itemsBean = ConfigManager.getInstance().getConfig("pay", Member_ItemsConfig.class);
        // Items are used only when the config exists and its status flag is true. The method
        // returns true only for a non-empty list.
        items = itemsBean != null && itemsBean.isStatus() ? itemsBean.getItems() : null;
        Logger.debug(items != null ? items.size() : null);
        return items != null && items.size() > 0;
    }

    @Override
    public void onPaymentDone(StatusView key, String transaction, String token) {
        UserDetailBean detail = UserManager.getInstance().getUserDetail();
        if (detail == null || !detail.isMember()) {
            // 用户信息为空或还不是会员时，延迟刷新用户信息
            UserManager.getInstance().refreshUser(5 * 1000);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agreement) {
            WebLauncher.open(
                    this,
                    "https://agreement.example/app/view/icp_agreement.html",
                    null
            );
        } else if (id == R.id.btn) {
            long item_id = 0;
            try {
                // If the tag is missing or is not a Long, the exception is ignored and item_id
                // stays 0, so the check below drops the click.
                item_id = (long) v.getTag();
            } catch (Exception ignored) {

            }
            if (item_id < 1) {
                return;
            }
            long lid = item_id;
            // 先完成用户授权，再选择支付方式
            UserAuthorizeActivity.authorize(this, token -> onAuthorized(lid, token));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment environment is set to sandbox and the Alipay app id is set before any order
        // can be made.
        PayEnv.setEnv(PayEnv.Env.SANDBOX);
        AlipayPlatform.setAppId("YOUR_ALIPAY_APP_ID");
    }

    @Override
    public void onPayResult(int code, String msg, Map<String, String> bundle) {
        Logger.info("code:" + code, "msg:" + msg);
        // 2 表示支付成功
        if (code == 2) {
            statusLayout.show("success");
            // Refresh the user after the channel's delay, which is 0 for Alipay and 6000 ms for
            // WeChat, set when the order was created.
            UserManager.getInstance().refreshUser(delayMillis);
            ToastUtil.show("支付成功");
        } else {
            statusLayout.show("");
            ToastUtil.show("支付失败:" + msg);
        }
    }


    public static class PayParamsCallback extends ReferenceObserver<MemberPayActivityBak, ResultModel<HashMap<String, String>>> {
        private final String payType;

        public PayParamsCallback(MemberPayActivityBak activity, String payType) {
            // payType is kept so the response is sent to the same platform that the order was
            // created for.
            super(activity, false);
            this.payType = payType;
        }

        @Override
        public void onReferenceError(@NonNullRef MemberPayActivityBak activity, Throwable throwable) {
            getStatusLayout(activity).show("");
            ToastUtil.show("支付参数获取失败,请稍后重试或联系客服!");
        }

        @Override
        public void onReferenceNext(@NonNullRef MemberPayActivityBak activity, ResultModel<HashMap<String, String>> value) {
            // Any payType other than "alipay" is sent to the WeChat platform. The activity is
            // passed as the PayCallback, so the result comes back to onPayResult.
            PayManager.get("alipay".equals(payType) ? AlipayPlatform.class : WeixinPayPlatform.class).pay(activity, value.getData(), activity);
        }
    }
}
