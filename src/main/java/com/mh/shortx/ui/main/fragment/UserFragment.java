/*
 * Builds the profile tab and reacts to it. initViews binds the views and sends taps from a fixed
 * set of ids to onClick, which handles navigation, the night-mode toggle, sharing and entries that
 * need a login first. The fragment is registered on the event bus from onCreateView to
 * onDestroyView, so UserManager update events call refreshUserInfo. onResume also runs
 * refreshUserInfo and requests the feedback unread count, whose callback onSuccess toggles the FAQ
 * hint. onStateMissing sets the night-mode icon, shows the local favourites entry when stored
 * favourites exist, and may show a guide. rewardGranted is cleared on every resume and set from
 * the reward dialog result.
 */
package com.mh.shortx.ui.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import media.MediaManager;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.score.ScoreTaskBean;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.dialog.messagebox.MessageBox;
import com.mh.shortx.ui.dialog.share.ShareMediaDialogFragment;
import com.mh.shortx.ui.setting.page.ManagerPageFragment;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.favor.UserHistoryActivity;
import com.mh.shortx.ui.user.member.MemberPayActivity;
import com.mh.shortx.ui.user.member.ScoreTaskActivity;

import scoretask.ScoreTaskHelper;

import app.keys.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.core.ObjectStore;

import guide.GuideManager;

import app.guide.NightModeGuide;

import app.user.UserManager;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

import app.util.AppUtils;
import app.util.ActivityLauncher;


import app.favorite.db.FavoriteDbHelper;

import faq.FaqManager;

import app.feed.FavorManager;

import navigation.PageRouter;

import app.feeds.ToastUtils;

import app.share.content.LinkContent;

import log.Logger;

/**
 * 个人中心
 *
 */
public class UserFragment extends BaseFragment implements View.OnClickListener, IUnreadCountCallback {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView memberLabel;
    public View adminView;
    public View memberView;
    public View dotView;
    public View faqHintView;
    public ImageView nightModeButton;
    public View localFavorView;
    /**
     * Becomes true only when ScoreTaskHelper.reward returns true. While it is true, taps on the
     * media entry are ignored until the next onResume clears it.
     */
    public boolean rewardGranted = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initViews(View rootView) {
        // The status bar height is added on top of the existing top padding so the content starts
        // below the status bar. A height of zero or less leaves the padding as it is.
        int statusBarHeight = ObjectStore.getByType(StatusBarUtils.class).getStatusBarHeight(getContext());
        if (statusBarHeight > 0) {
            rootView.setPadding(rootView.getPaddingLeft(), statusBarHeight + rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
        }

        memberView = rootView.findViewById(R.id.id_member);
        dotView = rootView.findViewById(R.id.dot);
        memberLabel = rootView.findViewById(R.id.member_view);
        adminView = rootView.findViewById(R.id.admin_view);
        avatarView = rootView.findViewById(R.id.avatar);
        nameView = rootView.findViewById(R.id.name);

        nightModeButton = rootView.findViewById(R.id.night_mode);
        nightModeButton.setOnClickListener(this);

        faqHintView = rootView.findViewById(R.id.id_faq_hint);
        localFavorView = rootView.findViewById(R.id.id_local_favor);
        localFavorView.setOnClickListener(this);

        // The null check in the loop skips any id that the layout lacks. The night-mode button,
        // the local favourites entry, the member entry and the member label get their listeners
        // separately, so all of them reach the same onClick.
        int listener[] = new int[]{
                R.id.user_container,
                R.id.setting,
                R.id.id_setting,
                R.id.id_favor,
                R.id.id_history,
                R.id.id_publish,
                R.id.id_widget_tool,
                R.id.id_share,
                R.id.id_faq,
                R.id.id_widget_audit,
                R.id.id_app_smo
        };
        int id;
        for (int i = 0; i < listener.length; i++) {
            id = listener[i];
            View view = rootView.findViewById(id);
            if (null != view) {
                view.setOnClickListener(this);
            }
        }
        memberView.setOnClickListener(this);
        memberLabel.setOnClickListener(this);

        // The task and media entries are shown only when the media manager is enabled.
        // refreshUserInfo may later hide the media entry again for members.
        boolean mediaEnabled = MediaManager.getInstance().isEnabled();

        View taskView = rootView.findViewById(R.id.id_task);
        taskView.setOnClickListener(this);
        taskView.setVisibility(mediaEnabled ? View.VISIBLE : View.GONE);

        View mediaView = rootView.findViewById(R.id.id_media);
        mediaView.setOnClickListener(this);
        mediaView.setVisibility(mediaEnabled ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView, so each created view is subscribed exactly
        // once while it exists.
        EventBus.getInstance().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onError(int code, String msg) {
        Logger.logError("onError", code, msg);
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onUpdateUserInfo(UserManager.UpdateEvent event) {
        refreshUserInfo();
    }

    public final void updateFaqHint(int unreadCount) {
        // INVISIBLE rather than GONE keeps the hint's space, so the row layout does not shift when
        // the count changes.
        faqHintView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns early once onDestroy has cleared the button. In night mode it shows the day icon,
     * which is the mode a tap switches to, with 10.5dp padding. Otherwise it shows the night icon
     * with 11.5dp padding.
     */
    public final void applyNightModeIcon(boolean isNightMode) {
        if (null == nightModeButton) return;
        if (isNightMode) {
            int padding = AppUtils.dpToPx(10.5f);
            nightModeButton.setPadding(padding, padding, padding, padding);
            nightModeButton.setImageResource(R.mipmap.ic_day_mode);
        } else {
            int padding = AppUtils.dpToPx(11.5f);
            nightModeButton.setPadding(padding, padding, padding, padding);
            nightModeButton.setImageResource(R.mipmap.ic_night_mode);
        }
    }

    public final void refreshUserInfo() {
        // Event callbacks can arrive after onDestroy has nulled these views, so the method does
        // nothing then.
        if (null == nameView || null == avatarView) {
            return;
        }
        UserDetailBean detailBean = UserManager.getInstance().getDetail();
        // A detail without an avatar is treated as logged out. The name line further down still
        // takes the detail's name in that case.
        if (null == detailBean || TextUtils.isEmpty(detailBean.getAvatar())) {
            // 未登录
            avatarView.setImageURI(new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(R.mipmap.ic_launcher_round))
                    .build());
            memberLabel.setVisibility(View.INVISIBLE);
            dotView.setVisibility(View.GONE);
            // The membership entry for logged-out users depends only on whether media is enabled.
            memberView.setVisibility(MediaManager.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        } else {
            // 已登录
            avatarView.setImageURI(detailBean.getAvatar());
            // 只有登录了才有会员信息
            if (detailBean.isMember()) {
                // 至少 10 年后仍是会员，则认为是终生会员
                if (detailBean.getMember_expiry() > System.currentTimeMillis() / 1000 + 86400L * 365 * 10) {
                    // The expiry is in seconds and is compared with now plus 315,360,000 seconds
                    // (86400 × 365 × 10). For example, with now at 1,000,000 s the threshold is
                    // 316,360,000, and any later expiry shows the permanent label.
                    memberLabel.setText("永久会员");
                } else {
                    memberLabel.setText("高级会员");
                }
                memberLabel.setVisibility(View.VISIBLE);
                dotView.setVisibility(View.VISIBLE);
                // 不会显示
                memberView.setVisibility(View.GONE);
                // 有会员就不显示广告领取积分
                try {
                    // getView() can be null when this runs without a view. The resulting exception
                    // is swallowed, so the media entry simply stays as it was.
                    getView().findViewById(R.id.id_media).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                memberLabel.setVisibility(View.INVISIBLE);
                dotView.setVisibility(View.GONE);
                memberView.setVisibility(MediaManager.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
            }
        }
        // Without any detail, the app name is shown instead of a user name.
        nameView.setText(null != detailBean ? (detailBean.getName() + "") : getResources().getString(R.string.app_name));
        // The admin entry appears only for users holding the "app:posts:post" permission, whatever
        // their login or member state.
        adminView.setVisibility(UserManager.getInstance().hasPermission("app:posts:post") ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> objects) {
        return false;
    }

    @Override
    public void onStateMissing() {
        applyNightModeIcon(App.getInstance().isNightMode());
        try {
            // The query only decides whether any stored favourite exists. The helper is closed
            // after use. An exception leaves the entry's visibility unchanged and also skips the
            // close.
            List<BaseFeedsBean> favorList = FavoriteDbHelper.getInstance().loadFavorites(5, 0L);
            localFavorView.setVisibility(favorList.size() > 0 ? View.VISIBLE : View.GONE);
            FavoriteDbHelper.closeInstance();
        } catch (Exception e) {
        }
        // The night-mode guide is anchored on the night-mode button and goes through
        // GuideManager's version check.
        ObjectStore.getByType(GuideManager.class).showGuideIfNewVersion(getActivity(), getView(), NightModeGuide.class, 1, nightModeButton);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> objects) {
        return false;
    }


    @Override
    public void onSuccess(int unreadCount) {
        // Posting to the hint view's queue makes the visibility change run on the UI thread,
        // whichever thread delivers the count.
        faqHintView.post(() -> UserFragment.this.updateFaqHint(unreadCount));
    }

    @Override
    public void onDestroy() {
        // Clearing these references is what makes the null guards in refreshUserInfo and
        // applyNightModeIcon matter after destruction. The other view fields are kept.
        if (null != nameView) {
            nameView = null;
        }
        if (null != avatarView) {
            avatarView = null;
        }
        if (null != nightModeButton) {
            nightModeButton.setImageBitmap(null);
            nightModeButton.setOnClickListener(null);
            nightModeButton = null;
        }
        if (null != localFavorView) {
            localFavorView.setOnClickListener(null);
            localFavorView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The shared guard drops rapid repeat taps on every entry before any action runs.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        final String pageTitle;
        switch (v.getId()) {
            case R.id.id_favor:
                // 新收藏
                FavorManager.openFavorList(getContext());
                break;
            case R.id.id_history:
                UserHistoryActivity.start(getContext(), "history");
                break;
            case R.id.id_local_favor:
                // 旧收藏
                UserHistoryActivity.start(getContext(), "oldfavor");
                break;
            case R.id.id_faq:
                FaqManager.getInstance().open();
                break;
            case R.id.id_widget_tool:
                pageTitle = "桌面插件";
                // The base host comes from the "host.server" system property, with a fallback when
                // it is unset. The share link and the widget page both use this pattern.
                PageRouter.openPageWithTitle(getContext(), System.getProperty("host.server", "https://cdn.app.example") + "/app/view/widget", pageTitle);
                break;
            case R.id.night_mode:
                // The stored mode is flipped first, and then the activity is recreated so the new
                // theme applies. Without an activity, a toast asks the user to restart instead.
                App.getInstance().setNightMode(!App.getInstance().isNightMode());
                if (null != getActivity()) {
                    getActivity().recreate();
                } else {
                    ToastUtils.showNotice("请重启应用!");
                }
                break;
            case R.id.user_container:
                UserAuthorizeActivity.checkLogin(getContext(), null);
                break;
            case R.id.setting:
            case R.id.id_setting:
                PageRouter.openSettingPage(getContext());
                break;
            case R.id.id_publish: {
                DataViewBean dataViewBean = new DataViewBean("contact", "联系我们", "app/contact/list", new int[]{0x36}, false, false, false, 1, false, "暂无联系方式", "", 1);
                CommonDataViewActivity.start(getContext(), "联系我们", dataViewBean);
                break;
            }
            case R.id.id_media: {
                // Returning here has the same effect as break: a second reward cannot start until
                // onResume resets the flag.
                if (rewardGranted) {
                    return;
                }
                // checkLogin calls the lambda with a token. showRewardDialog does not use that
                // token; the login step only gates access.
                UserAuthorizeActivity.checkLogin(getContext(), token -> UserFragment.this.showRewardDialog(token));
            }
            break;
            case R.id.id_task: {
                UserAuthorizeActivity.checkLogin(getContext(), token -> UserFragment.this.startScoreTask(token));
            }
            break;
            case R.id.id_share: {
                LinkContent shareInfo = new LinkContent(getResources().getString(R.string.app_name), "一句话，一幅图，一种心情，一个故事！超多朋友圈，QQ空间心情句子分享，快来看不看吧～", "", "", System.getProperty("host.server", "https://cdn.app.example") + "/app/view/download.html?d=android&s=share");
                // The dialog is shown with the child fragment manager, so its lifecycle is tied to
                // this fragment.
                ShareMediaDialogFragment shareMediaDialogFragment = new ShareMediaDialogFragment("");
                shareMediaDialogFragment.showShare(getChildFragmentManager(), shareInfo);
            }
            break;
            case R.id.id_widget_audit:
                PageRouter.openPage(getContext(), ManagerPageFragment.class.getSimpleName(), null);
                break;
            // A permanent member gets a toast and the case breaks. Every other tap, from
            // non-members or time-limited members, falls through to id_member and opens the
            // payment page after the login check.
            case R.id.member_view: {
                UserDetailBean userDetailBean = UserManager.getInstance().getDetail();
                if (null != userDetailBean && userDetailBean.isMember()) {
                    // 永久会员
                    if (userDetailBean.getMember_expiry() > System.currentTimeMillis() / 1000 + 86400L * 365 * 10) {
                        ToastUtils.showMessageShort("当前用户享受永久会员服务!");
                        break;
                    }
                }
            }
            case R.id.id_member: {
                UserAuthorizeActivity.checkLogin(getContext(), token -> UserFragment.this.startMemberPay(token));
            }
            break;
            case R.id.id_app_smo:
                ActivityLauncher.openUrl(getContext(), System.getProperty("host.server", "https://link.example") + "/s/app");
                break;
        }
    }

    /**
     * The token from checkLogin is not used. Reaching this method already means the login step
     * succeeded.
     */
    private void startScoreTask(UserToken token) {
        Intent intent = new Intent(getContext(), ScoreTaskActivity.class);
        startActivity(intent);
    }

    /**
     * Works like startScoreTask but opens the member payment screen.
     */
    public final void startMemberPay(UserToken token) {
        Intent intent = new Intent(getContext(), MemberPayActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // 更新积分状态
        rewardGranted = false;
        refreshUserInfo();
        // The result comes back through onSuccess, because this fragment is the callback.
        FeedbackAPI.getFeedbackUnreadCount(this);
        super.onResume();
    }

    private void showRewardDialog(UserToken userToken) {
        MessageBox.createWithTitle(getActivity(), "提示", "激励广告观看指定时长后可以获取一定积分，是否观看?", true)
                .show((box, which) -> UserFragment.this.onRewardDialogResult(box, which));
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When which is true, a fixed task with id 3 and score 20 is submitted, and the reward's
     * return value becomes rewardGranted. When which is false, the flag stays unchanged.
     */
    public final void onRewardDialogResult(View view, boolean which) {
        if (which) {
            ScoreTaskBean scoreTaskBean = new ScoreTaskBean();
            scoreTaskBean.setId(3L);
            scoreTaskBean.setScore(20L);
            rewardGranted = ScoreTaskHelper.reward(getActivity(), scoreTaskBean, null, null, 0);
        }
    }
}
