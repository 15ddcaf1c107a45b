/*
 * Shows the membership purchase screen. Plans come from the "pay" config, each plan becomes a
 * tappable row in itemContainer, and the header shows the current user's membership state. Tapping
 * the buy button requires login, then a dialog picks Alipay or WeChat. startPay asks the server
 * for payment parameters, and PayOrderObserver hands them to the matching SocialManager channel.
 * The channel reports back through onResult, which switches statusLayout and schedules a user
 * refresh using the delay startPay stored in refreshDelayMillis.
 */
package com.mh.shortx.ui.user.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.member.bean.Member_ItemsConfig;

import app.social.channel.AlipayChannel;
import app.social.channel.WechatChannel;

import app.rx.WeakRefObserver;

import io.reactivex.annotations.NonNull;

import app.core.ConfigManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.feeds.ThemeColors;
import app.feeds.ToastUtils;

import app.platform.StatusBarUtils;

import app.util.ActivityLauncher;

import com.mh.shortx.ui.user.member.bean.MemberItem;

import log.Logger;

import network.ApiClient;

import app.api.ApiService;

import navigation.PageRouter;

import app.user.UserManager;

import app.statepage.StatePageView;

import tabs.TabContainer;
import tabs.TabPage;

public class MemberPayActivity extends BaseActivity implements View.OnClickListener, SocialManager.Callback, TabContainer.EventListener {

    /**
     * Static accessor so the nested observer can reach the status layout of the activity it holds.
     */
    public static TabContainer getStatusLayout(MemberPayActivity activity) {
        return activity.statusLayout;
    }

    /**
     * Receives the pay-parameter response for one request; it holds the activity through
     * WeakRefObserver and gets it back as reference in each callback.
     */
    public static class PayOrderObserver extends WeakRefObserver<MemberPayActivity, ResultModel<HashMap<String, String>>> {

        /**
         * Payment name from startPay; "alipay" selects AlipayChannel and any other value selects
         * WechatChannel.
         */
        public final String channel;

        public PayOrderObserver(MemberPayActivity reference, String channel) {
            super(reference, false);
            this.channel = channel;
        }

        /**
         * On request failure switches statusLayout to the empty key, as onResult does on a failed
         * payment, and shows an error toast.
         */
        @Override
        public void onReferenceError(@NonNull MemberPayActivity reference, Throwable e) {
            getStatusLayout(reference).switchTo("");
            ToastUtils.showNotice("支付参数获取失败,请稍后重试或联系客服!");
        }

        /**
         * Passes the server's parameter map to the chosen channel with the activity as both
         * context and callback, so the outcome arrives in onResult.
         */
        @Override
        public void onReferenceNext(@NonNull MemberPayActivity reference, ResultModel<HashMap<String, String>> data) {
            SocialManager.get("alipay".equals(channel) ? AlipayChannel.class : WechatChannel.class).doSend(reference, data.getData(), reference);
        }
    }

    public static void launch(Context context, UserToken token) {
        ActivityLauncher.start(context, new Intent(context, MemberPayActivity.class));
    }

    /**
     * Runs the login check first and launches the screen only once an authorization is delivered.
     */
    public static void launchAfterAuth(Context context) {
        UserAuthorizeActivity.checkLogin(context, authorization -> MemberPayActivity.launch(context, authorization));
    }

    /**
     * Plans loaded in shouldInit; their order matches the child views of itemContainer, which
     * selectItem relies on.
     */
    public List<MemberItem> items;
    public ViewGroup itemContainer;
    /**
     * Plan the buy button will pay for; set by selectItem, or by the buy button's fallback to the
     * first plan.
     */
    public MemberItem selectedItem;
    public TextView memberView;
    public TabContainer statusLayout;
    /**
     * Delay passed to UserManager.refreshDelayed after a successful payment; startPay writes it
     * before each request.
     */
    public int refreshDelayMillis;

    /**
     * Translucent, light-mode status bar tinted with the primary colour.
     */
    @Override
    public void applyStatusBar(StatusBarUtils statusBar) {
        statusBar.setTranslucent(getWindow());
        statusBar.setLightMode(getWindow(), true);
        statusBar.setBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> bundle) {
        return false;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> bundle) {
        return false;
    }

    @Override
    public void onStateMissing() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_pay_other;
    }

    @Override
    public boolean shouldInit(Bundle bundle) {
        // Plans are used only when the config exists and its status flag is on; otherwise items
        // stays null and shouldInit returns false, as it also does for an empty list.
        Member_ItemsConfig config = ConfigManager.getInstance().load("pay", Member_ItemsConfig.class);
        items = config != null && config.isStatus() ? config.getItems() : null;
        Logger.print(items != null ? Integer.valueOf(items.size()) : null);
        return items != null && items.size() > 0;
    }

    @Override
    public void initViews() {
        memberView = findViewById(R.id.member_view);
        statusLayout = findViewById(R.id.statusLayout);
        itemContainer = findViewById(R.id.id_button_container);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        statusLayout.setEventListener(this);
        // Registers the two extra pages statusLayout switches between: "loading" during the pay
        // request and "success" after a paid result.
        statusLayout.addView("loading", StatePageView.createPage("loading", 671088640));
        statusLayout.addView("success", new StatePageView(new Bundle(), R.layout.item_member_pay_success_view, ThemeColors.getThemeColor(), "submit"));
        UserDetailBean bean = UserManager.getInstance().getUserDetail();
        TextView name = findViewById(R.id.name);
        SimpleDraweeView img = findViewById(R.id.avatar);
        // Without user details the header falls back to the app name, the launcher icon and the
        // plain-user label.
        if (null == bean) {
            name.setText(R.string.app_name);
            // Builds a res: URI from the mipmap resource id so the drawee view can load the local
            // icon.
            img.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.ic_launcher_round)).build());
            memberView.setText("普通用户");
        } else {
            // An empty name or avatar keeps whatever the layout already shows.
            if (!TextUtils.isEmpty(bean.getName())) {
                name.setText(bean.getName());
            }
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                img.setImageURI(Uri.parse(bean.getAvatar()));
            }
            if (bean.isMember()) {
                // more than ten years left counts as a permanent membership
                if (bean.getMember_expiry() > System.currentTimeMillis() / 1000 + (86400 * 365 * 10)) {
                    memberView.setText("永久会员");
                } else {
                    // member_expiry is compared in seconds above and multiplied by 1000L here
                    // because Date takes milliseconds; the long literal makes the product a long.
                    memberView.setText("高级会员 " + new SimpleDateFormat("yyyy-MM-dd日到期").format(new Date(bean.getMember_expiry() * 1000L)));
                }
            } else {
                memberView.setText("普通用户");
            }
        }

        if (items != null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            for (MemberItem item : items) {
                View item_view = layoutInflater.inflate(R.layout.item_member_pay_item_view, itemContainer, false);
                // The plan is stored under R.id.data so onClick can tell plan rows from the other
                // buttons.
                item_view.setTag(R.id.data, item);
                item_view.setOnClickListener(this);
                // Amounts are in cents, so 990 becomes 9.9 and 1000 becomes 10.0.
                float price = (float) item.getAmount() / 100;
                float oldPrice = (float) item.getTotal_amount() / 100;
                TextView nameView = item_view.findViewById(R.id.item_name);
                nameView.setText(item.getName() + "");
                TextView amount = item_view.findViewById(R.id.item_price);
                // Whole prices drop the decimals, so 10.0 shows as "¥ 10" while 9.9 shows as "¥
                // 9.9".
                if (price == (int) price) {
                    amount.setText(String.format("¥ %.0f", price));
                } else {
                    amount.setText(String.format("¥ %.1f", price));
                }
                TextView txt = item_view.findViewById(R.id.item_old_price);
                // The original price appears struck through only when total_amount is positive,
                // always with one decimal, so 1990 shows as "¥ 19.9".
                if (item.getTotal_amount() > 0) {
                    txt.setText(String.format("¥ %.1f", oldPrice));
                    txt.setVisibility(View.VISIBLE);
                    txt.setPaintFlags(txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    txt.setVisibility(View.GONE);
                }

                TextView sale = item_view.findViewById(R.id.item_sale);
                // The sale label is hidden when the text is empty.
                if (!TextUtils.isEmpty(item.getSale())) {
                    sale.setText(item.getSale());
                    sale.setVisibility(View.VISIBLE);
                } else {
                    sale.setVisibility(View.GONE);
                }
                itemContainer.addView(item_view);
            }
        }
        // Passing null preselects the last plan row, or does nothing when no rows were added.
        selectItem(null);
    }

    /**
     * Callback from the payment channel that PayOrderObserver started.
     */
    @Override
    public void onResult(int status, String message, Map<String, String> params) {
        Logger.log("code:" + status, "msg:" + message);
        // Only CODE_SUCCESS counts as success. Every other code shows the failure message.
        if (status == SocialManager.Callback.CODE_SUCCESS) {
            statusLayout.switchTo("success");
            // refreshDelayMillis is the argument here: 0 after Alipay, 6000 after WeChat.
            UserManager.getInstance().refreshDelayed(refreshDelayMillis);
            ToastUtils.showNotice("支付成功");
        } else {
            statusLayout.switchTo("");
            ToastUtils.showNotice("支付失败:" + message);
        }
    }

    /**
     * Any event from statusLayout ends the activity. If user details are missing or the user is
     * not yet a member, a refresh is first scheduled 5000 ms later.
     */
    @Override
    public void onTabEvent(TabPage tabPage, String event, String args) {
        UserDetailBean bean = UserManager.getInstance().getUserDetail();
        if (bean == null || !bean.isMember()) {
            UserManager.getInstance().refreshDelayed(5000L);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only plan rows carry a MemberItem tag; every other view falls through to the id switch.
        Object data = v.getTag(R.id.data);
        if (data != null && data instanceof MemberItem) {
            selectItem(v);
        } else {
            switch (v.getId()) {
                case R.id.btn:
                    // If no plan is selected, the first plan is used; with no plans a toast is
                    // shown and no login check runs.
                    if (selectedItem == null) {
                        selectedItem = items != null && items.size() > 0 ? items.get(0) : null;
                    }
                    if (selectedItem == null) {
                        ToastUtils.showNotice("获取会员信息失败!");
                    } else {
                        // Payment starts only after the login check delivers an authorization.
                        UserAuthorizeActivity.checkLogin(this, authorization -> onAuthorized(authorization));
                    }
                    break;
                case R.id.agreement:
                    // The agreement URL host comes from the host.server system property, with a
                    // default when it is unset.
                    PageRouter.openPageWithTitle(this, System.getProperty("host.server", "https://static.app.example") + "/app/view/icp_agreement.html", null);
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    }

    /**
     * Relies on selectedItem, which onClick has made non-null before starting the login check.
     */
    public final void onAuthorized(UserToken token) {
        // The plan id becomes the planId argument sent to getPayParams.
        showPayChannelDialog(selectedItem.getId());
    }

    /**
     * Tags other than "alipay" and "weixin" return before the loading page is shown.
     * refreshDelayMillis is set before the request so onResult can read it.
     */
    public final void startPay(long planId, View view, boolean cancel, String tag) {
        String payName;
        String appKey;
        // WeChat also sends the WeChat channel's "appkey" param, while Alipay sends a null key.
        if ("alipay".equals(tag)) {
            refreshDelayMillis = 0;
            appKey = null;
            payName = "alipay";
        } else if ("weixin".equals(tag)) {
            refreshDelayMillis = 6000;
            appKey = SocialManager.get(WechatChannel.class).getParam("appkey");
            payName = "weixin";
        } else {
            return;
        }
        // The loading page stays until the observer errors or onResult switches away.
        statusLayout.switchTo("loading");
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where PayOrderObserver touches views.
        ApiClient.createService(ApiService.class)
                .getPayParams(payName, planId, appKey)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new PayOrderObserver(this, payName));
    }

    /**
     * Marks one plan row as selected and stores its plan; a null argument means the last row.
     */
    public final void selectItem(View item) {
        if (item == null) {
            item = itemContainer.getChildCount() > 0 ? itemContainer.getChildAt(itemContainer.getChildCount() - 1) : null;
        }
        if (item == null) {
            return;
        }
        int count = itemContainer.getChildCount();
        View child;
        // Child index i maps to items.get(i). This holds because initViews adds one row per plan
        // in list order; any other child in itemContainer would break the mapping.
        for (int i = 0; i < count; i++) {
            child = itemContainer.getChildAt(i);
            if (child == item) {
                selectedItem = items.get(i);
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Offers two channels keyed "alipay" and "weixin"; the chosen key, along with the dialog's
     * view and cancel flag, goes to startPay with the plan id.
     */
    public final void showPayChannelDialog(long planId) {
        List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
        items.add(new ItemMenuDialogFragment.MenuItem("alipay", "支付宝支付"));
        items.add(new ItemMenuDialogFragment.MenuItem("weixin", "微信支付"));
        ItemMenuDialogFragment.showMenu(getSupportFragmentManager(), items, (view, cancel, key) -> startPay(planId, view, cancel, key));
    }
}
