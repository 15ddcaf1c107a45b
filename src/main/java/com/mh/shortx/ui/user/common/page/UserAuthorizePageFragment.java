/*
 * Shows the signed-in user's account-binding rows ("weixin", "qq", "cancel") and drives binding
 * through SocialManager. A tap on an unbound social row switches the status layout to its loading
 * page and starts a social login with this fragment as the callback. onResult then posts the
 * returned params to bindAuthorization. On server code 0 it records the authorization on the
 * cached UserDetailBean and refreshes the adapter, whose getView re-reads that bean to label each
 * row as bound or unbound. Every outcome ends by switching the status layout away from loading.
 */
package com.mh.shortx.ui.user.common.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ApiService;

import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.social.SocialManager;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.user.UserDetailBean;

import app.feeds.ThemeColors;
import app.feeds.ToastUtils;

import app.core.ObjectStore;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.ApiClient;

import org.json.JSONObject;

import app.platform.ClickGuard;


import app.statepage.StatePageView;

import tabs.TabContainer;

import app.user.UserManager;

import io.reactivex.Observer;

public class UserAuthorizePageFragment extends FragmentHandlerActivity.HandlerFragment implements AdapterView.OnItemClickListener, SocialManager.Callback {
    public TabContainer statusLayout;
    public ListView listView;
    /**
     * Holds fixed string keys, and both onItemClick and the adapter's getView branch on those same
     * keys.
     */
    public AuthorizeAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.page_user_authorize;
    }

    @Override
    public void initViews(View rootView) {
        statusLayout = rootView.findViewById(R.id.statusLayout);
        listView = rootView.findViewById(R.id.listView);
        adapter = new AuthorizeAdapter();
        // The insertion order sets the row positions: "weixin" is 0, "qq" is 1 and "cancel" is 2.
        AuthorizeAdapter.getItems(adapter).add("weixin");
        AuthorizeAdapter.getItems(adapter).add("qq");
        AuthorizeAdapter.getItems(adapter).add("cancel");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The state pages are registered by name so that later calls can switch to "loading" by
        // key and leave it by switching to an empty key.
        statusLayout.addView("loading", StatePageView.createPage("loading", ThemeColors.getThemeAltColor()));
        statusLayout.addView("empty", StatePageView.createPage("empty", ThemeColors.getThemeAltColor()));
        statusLayout.addView("error", StatePageView.createPage("error", ThemeColors.getThemeAltColor()));
        // The views are still set up, but without a logged-in user the page closes itself at once
        // through a back press.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> vars) {
        // Nothing is collected here and restoreState also returns false, so this page keeps no
        // saved state.
        return false;
    }

    @Override
    public void onStateMissing() {
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> vars) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that the shared ClickGuard reports as too fast are ignored before any user or flag
        // checks run.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        UserDetailBean user = UserManager.getInstance().getUserDetail();
        // The user detail can be null before login or initialization finishes, so the page shows a
        // toast and closes.
        if (user == null) {
            ToastUtils.showMessageShort("请登陆或等待初始化完成后操作!");
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }
        // Guards against positions past the three items.
        if (adapter.getCount() <= position) {
            return;
        }
        String flag = adapter.getItem(position);
        if ("weixin".equals(flag)) {
            // Authorization 11 is the code this class pairs with the weixin row, in getView and
            // onNext as well. When it is already present, only a hint is shown and no login
            // starts.
            if (user.isAuthorization(11)) {
                ToastUtils.showHint("请通过注销账号解绑微信！");
            } else {
                statusLayout.switchToWithState("loading", StatePageView.buildBundle("启动微信授权中...", 0));
                // Passing this fragment as the callback routes the login outcome into onResult.
                SocialManager.getInstance().login(getActivity(), WechatChannel.class, UserAuthorizePageFragment.this);
            }
        } else if ("qq".equals(flag)) {
            // Authorization 15 is the code paired with the qq row, following the same rule as
            // weixin.
            if (user.isAuthorization(15)) {
                ToastUtils.showHint("请通过注销账号解绑QQ！");
            } else {
                statusLayout.switchToWithState("loading", StatePageView.buildBundle("启动QQ授权中...", 0));
                SocialManager.getInstance().login(getActivity(), QqChannel.class, UserAuthorizePageFragment.this);
            }
        } else if ("cancel".equals(flag)) {
            // The cancel row opens CancelUserPageFragment through the host activity, using its
            // simple class name as the page key.
            super.showPage(CancelUserPageFragment.class.getSimpleName(), null, true);
        }
    }

    @Override
    public void onResult(int status, String msg, Map<String, String> params) {
        // Only CODE_ERROR (failure) and CODE_SUCCESS (bind) are handled; any other status changes
        // nothing.
        if (status == SocialManager.Callback.CODE_ERROR) {
            if (statusLayout != null) {
                // Null-checked because the callback may arrive after the views are gone.
                statusLayout.switchTo("");
            }
            ToastUtils.showMessage("授权失败:" + msg);
        } else if (status == SocialManager.Callback.CODE_SUCCESS) {
            statusLayout.switchToWithState("loading", StatePageView.buildBundle("", 0));
            // The social params map is sent as a single JSON object string. The request runs on
            // the io scheduler and delivers on the main thread, so the observer can touch views.
            ApiClient.createService(ApiService.class).bindAuthorization(new JSONObject(params).toString())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResultModel<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResultModel<String> resultModel) {
                            // Code 0 means the bind succeeded. The params "type" value picks the
                            // code to add to the local user detail: for example, "qq" adds 15, so
                            // the qq row then shows as bound without reloading the user.
                            if (resultModel.getCode() == 0) {
                                UserDetailBean user = UserManager.getInstance().getUserDetail();
                                if (user != null) {
                                    if ("weixin".equals(params.get("type"))) {
                                        user.addAuthorization(11);
                                    } else if ("qq".equals(params.get("type"))) {
                                        user.addAuthorization(15);
                                    }
                                }
                                // The fragment's fields are read through accessors from inside the
                                // anonymous observer.
                                if (getAdapter() != null) {
                                    getAdapter().notifyDataSetChanged();
                                }
                            } else {
                                // The "" + concatenation turns a null server message into the text
                                // "null" rather than passing null.
                                ToastUtils.showNotice("" + resultModel.getMsg());
                            }
                            // Runs for both success and failure codes, so the loading page is
                            // always left.
                            if (getStatusLayout() != null) {
                                getStatusLayout().switchTo("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport or parsing failure also leaves the loading page and
                            // shows a generic retry notice.
                            if (getStatusLayout() != null) {
                                getStatusLayout().switchTo("");
                            }
                            ToastUtils.showNotice("连接服务器出错，请稍后重试！");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private AuthorizeAdapter getAdapter() {
        return adapter;
    }

    private TabContainer getStatusLayout() {
        return statusLayout;
    }

    public static class AuthorizeAdapter extends BaseAdapter {

        /**
         * The list is filled from outside through getItems, and its entries are the row keys.
         */
        public final List<String> items = new ArrayList<>();
        public LayoutInflater inflater;

        public static List<String> getItems(AuthorizeAdapter adapter) {
            return adapter.items;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row id is simply its position.
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A new row inflates the layout and stores its holder in the view tag, while a
            // recycled row reuses the holder from that tag. The inflater is created once from the
            // parent's context.
            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                convertView = inflater.inflate(R.layout.list_item_setting_view, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The user detail is re-read on every bind so that notifyDataSetChanged reflects the
            // current authorizations. A null user shows every social row as unbound.
            UserDetailBean user = UserManager.getInstance().getUserDetail();
            String item = getItem(position);
            if ("weixin".equals(item)) {
                holder.bindLabels("微信", user != null && user.isAuthorization(11) ? "已绑定" : "去绑定");
            } else if ("qq".equals(item)) {
                holder.bindLabels("QQ", user != null && user.isAuthorization(15) ? "已绑定" : "去绑定");
            } else if ("cancel".equals(item)) {
                // The cancel row has no status tip.
                holder.bindLabels("注销账号", "");
            }
            return convertView;
        }

        public static class ItemViewHolder {
            public View root;
            public TextView tipView;
            public TextView titleView;

            public ItemViewHolder(View view) {
                root = view;
                tipView = view.findViewById(R.id.tip);
                titleView = view.findViewById(R.id.title);
            }

            /**
             * Null labels become empty text, and any view missing from the row layout is skipped.
             */
            public void bindLabels(String title, String tip) {
                if (tipView != null) {
                    tipView.setText(tip == null ? "" : tip);
                }
                if (titleView != null) {
                    titleView.setText(title == null ? "" : title);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the labels when the page returns, for example after the social login screen
        // closes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
