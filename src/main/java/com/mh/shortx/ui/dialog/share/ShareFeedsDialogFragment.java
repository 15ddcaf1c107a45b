/*
 * Share sheet for one feed item. showFor stores the item and shows the sheet. The share row offers
 * fixed social targets, and the action row picks options from the item's type, its tid, the source
 * the sheet was opened from and the current user's permissions. onClick dispatches on the tag of
 * the clicked option, reports the action name to an optional actionCallback and usually dismisses.
 * Topic and subject changes open a picker activity whose result comes back through
 * onActivityResult, which sends the change request. Favoriting updates the option's label, icon
 * and the item's counters in place.
 */
package com.mh.shortx.ui.dialog.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import download.DownloadListener;
import download.DownloadRequest;

import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.module.permissions.PermissionHelper;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.module.bean.topic.TopicItemBean;
import com.mh.shortx.module.drawing.DrawingPagerActivity;
import com.mh.shortx.ui.subject.SubjectSelectActivity;
import com.mh.shortx.ui.topic.TopicSelectActivity;

import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;

import java.io.File;
import java.util.regex.Pattern;

import app.feeds.FeedsUtils;
import app.feeds.ToastUtils;

import app.core.ObjectStore;

import app.share.ClipboardShare;
import app.share.ClipboardCallback;

import app.feed.ActionResultConsumer;
import app.feed.FavorManager;
import app.feed.FeedActions;

import app.user.UserManager;

import functional.NamedConsumer;

import app.share.ShareHelper;

import app.util.AppUtils;

import com.mh.shortx.ui.anim.AnimationCache;

import app.AppContext;

public class ShareFeedsDialogFragment extends CommonShareDialogFragment {

    public ShareFeedsDialogFragment() {
        // Defaults the source to "common", which matches none of the "subject" or "topic" checks
        // in populateActionGallery.
        this("common");
    }

    public ShareFeedsDialogFragment(String source) {
        this.source = source;
        this.sourceId = null;
    }

    /**
     * sourceId is the subject id used by the remove-subject action; that option only appears when
     * sourceId is a numeric string.
     */
    public ShareFeedsDialogFragment(String source, String sourceId) {
        this.source = source;
        this.sourceId = sourceId;
    }

    public final String source, sourceId;
    /**
     * Receives the tag of each handled action. Remove-topic from a topic source and remove-subject
     * are reported as "action_delete" instead of their own tag.
     */
    public NamedConsumer<String> actionCallback;
    public BaseFeedsBean bean;
    /**
     * Kept so that favor toggles can rewrite this option's label and icon without rebuilding the
     * gallery.
     */
    public OptionHolder favorHolder;

    @Override
    public boolean populateShareGallery(ViewGroup gallery, LayoutInflater inflater, Resources resources) {
        addOption(inflater, gallery, "share_wx", "微信好友",
                resources.getString(R.string.icon_weixin), Color.WHITE, 0xFF19D826);
        addOption(inflater, gallery, "share_qq", "QQ好友",
                resources.getString(R.string.icon_qq), Color.WHITE, 0xFF2196F3);
        addOption(inflater, gallery, "share_circle", "朋友圈",
                resources.getString(R.string.icon_wx_circle), Color.WHITE, 0xFF4CAF50);
        addOption(inflater, gallery, "share_qzone", "QQ空间",
                resources.getString(R.string.icon_qzone), Color.WHITE, 0xFFFFC107);
        addOption(inflater, gallery, "share_link", "复制链接",
                resources.getString(R.string.icon_link), Color.WHITE, 0xFF03A9F4);
        return true;
    }

    /**
     * Decides whether sourceId can name a subject: "42" and "-7" match, "abc" does not.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+(\\\\.[0-9]+)?");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean populateActionGallery(ViewGroup gallery, LayoutInflater inflater, Resources resources) {
        if (null == bean) {
            dismissAllowingStateLoss();
            return false;
        }
        int bgColor = resources.getColor(R.color.colorCommonContentBackground);
        if (bean instanceof FeedsSaidBean && bean.getTid() != -999L) {
            // From a subject source the sheet offers removal instead of adding, and removal also
            // requires a numeric sourceId.
            if (!"subject".equals(source)) {
                if (UserManager.getInstance().hasPermission("app:posts_subject:post")) {
                    addOption(inflater, gallery, "action_add_subject", "加入专题",
                            resources.getString(R.string.icon_action_add_subject), Color.GRAY, bgColor);
                }
            }
            if ("subject".equals(source)) {
                if (UserManager.getInstance().hasPermission("app:posts_subject:delete")) {
                    if (isNumeric(sourceId)) {
                        addOption(inflater, gallery, "action_remove_subject", "移出专题",
                                resources.getString(R.string.icon_action_remove), Color.GRAY, bgColor);
                    }
                }
            }
            if (!"topic".equals(source)) {
                if (UserManager.getInstance().hasPermission("app:posts:post")) {
                    addOption(inflater, gallery, "action_update_topic", "修改栏目",
                            resources.getString(R.string.icon_action_topic), Color.GRAY, bgColor);
                }
            }
            // Remove-topic is offered when the item already has a positive tid or the sheet was
            // opened from a topic source.
            if (bean.getTid() > 0 || "topic".equals(source)) {
                if (UserManager.getInstance().hasPermission("app:posts:post")) {
                    addOption(inflater, gallery, "action_remove_topic", "移出栏目",
                            resources.getString(R.string.icon_action_remove), Color.GRAY, bgColor);
                }
            }
        }
        if (bean.getTid() != -999L) {
            favorHolder = addOption(inflater, gallery, "action_favor", "收藏",
                    resources.getString(R.string.icon_action_favor), Color.GRAY, bgColor);
            if (null != favorHolder) {
                // The initial label, icon and color mirror bean.isFavor(), using the same values
                // that updateFavorState applies after a toggle.
                if (bean.isFavor()) {
                    favorHolder.textView.setText("取消收藏");
                    favorHolder.iconView.setText(resources.getString(R.string.icon_action_favor_seleced));
                    favorHolder.iconView.setTextColor(0xFFFFC107);
                } else {
                    favorHolder.textView.setText("收藏");
                    favorHolder.iconView.setText(resources.getString(R.string.icon_action_favor));
                    favorHolder.iconView.setTextColor(Color.GRAY);
                }
            }
        }


        if (bean.getTid() != -999L) {
            addOption(inflater, gallery, "action_report", "举报",
                    resources.getString(R.string.icon_action_report), Color.GRAY, bgColor);
        }
        // Image saving is offered only when the said item has at least one icon; a video item
        // always gets the save option.
        if (bean instanceof FeedsSaidBean &&
                null != ((FeedsSaidBean) bean).getIcons() &&
                ((FeedsSaidBean) bean).getIcons().size() > 0) {
            addOption(inflater, gallery, "action_save", "保存图片",
                    resources.getString(R.string.icon_action_download), Color.GRAY, bgColor);
        } else if (bean instanceof FeedsVideoBean) {
            addOption(inflater, gallery, "action_save", "保存视频",
                    resources.getString(R.string.icon_action_download), Color.GRAY, bgColor);
        }
        // Essay items never get copy-text, and other items only get it when their title is
        // non-empty.
        if (!TextUtils.isEmpty(bean.getTitle()) && !(bean instanceof FeedsEssayBean)) {
            addOption(inflater, gallery, "action_copy", "复制文字",
                    resources.getString(R.string.icon_action_copy), Color.GRAY, bgColor);
        }
        if (bean instanceof FeedsSaidBean) {
            addOption(inflater, gallery, "action_poster", "制作日签",
                    resources.getString(R.string.icon_action_poster), Color.GRAY, bgColor);
        }
        if (bean instanceof FeedsSaidBean &&
                null != ((FeedsSaidBean) bean).getIcons() &&
                ((FeedsSaidBean) bean).getIcons().size() > 0) {
            addOption(inflater, gallery, "circle", "转发朋友圈",
                    resources.getString(R.string.icon_action_circle), Color.GRAY, bgColor);
        }
        // Delete is shown to users with the delete permission or to the author, whose uid matches
        // the item's uid.
        if ((UserManager.getInstance().hasPermission("app:posts:delete") ||
                UserManager.getInstance().getUid() == bean.getUid()) && bean.getTid() != -999L) {
            addOption(inflater, gallery, "action_delete", "删除",
                    resources.getString(R.string.icon_action_delete), Color.GRAY, bgColor);
        }
        return true;
    }

    /**
     * Passes the whole icon list to FeedsUtils.downloadImages.
     */
    public static void saveImages(FeedsSaidBean feeds, Boolean allowed) {
        FeedsUtils.downloadImages(feeds.getIcons());
    }

    /**
     * A params value that starts with "http" is used as the download URL. Any other value is
     * treated as an id and appended to "/api/rest/app/video/" on the server base read from the
     * host.server system property.
     */
    public static void saveVideo(View view, FeedsVideoBean feeds, Boolean allowed) {
        DownloadService.enqueue(view.getContext(), new DownloadRequest(DownloadRequest.TYPE_VIDEO,
                feeds.getParams().startsWith("http") ? feeds.getParams() :
                        System.getProperty("host.server", "https://app.example") + "/api/rest/app/video/" + feeds.getParams(),
                feeds.getTitle()), new SaveCallback("视频"));
    }

    /**
     * Runs when FavorManager reports the result. Cancelling flipped the UI before the request, so
     * a failed cancel (cancel true, allow false) flips it back without animation. Adding waits for
     * success and then flips with animation. A successful cancel or a failed add changes nothing
     * here.
     */
    private void onFavorResult(boolean cancel, Boolean allow) {
        if (cancel && !allow) {
            updateFavorState(favorHolder, bean, false);
        } else if (!cancel && allow) {
            updateFavorState(favorHolder, bean, true);
        }
        if (null != actionCallback) {
            actionCallback.accept("action_favor");
        }
    }

    /**
     * Toggles rather than sets the state: isFavor is inverted and the count moves by one, never
     * below zero. For example, unfavoring with a count of 0 gives max(0, -1) = 0. Resources come
     * from AppContext, so this still works after the fragment has detached.
     */
    public final void updateFavorState(OptionHolder favorHolder, BaseFeedsBean bean, boolean playAction) {
        if (null != favorHolder && null != bean) {
            bean.setFavor(!bean.isFavor());
            bean.setFavor_count(Math.max(0, bean.getFavor_count() + (bean.isFavor() ? 1 : -1)));
            if (bean.isFavor()) {
                favorHolder.textView.setText("取消收藏");
                favorHolder.iconView.setText(AppContext.get().getResources().getString(R.string.icon_action_favor_seleced));
                favorHolder.iconView.setTextColor(0xFFFFC107);
                if (playAction) {
                    favorHolder.iconView.startAnimation(AnimationCache.getInstance().createFavorAnimation());
                }
            } else {
                favorHolder.textView.setText("收藏");
                favorHolder.iconView.setText(AppContext.get().getResources().getString(R.string.icon_action_favor));
                favorHolder.iconView.setTextColor(Color.GRAY);
            }
        }

    }

    public ShareFeedsDialogFragment setActionCallback(NamedConsumer<String> callback) {
        this.actionCallback = callback;
        return this;
    }

    /**
     * A null item is rejected with false. If the fragment already has a view, the rows are rebuilt
     * for the new item now; otherwise initView builds them.
     */
    public boolean showFor(@NonNull FragmentManager fragmentManager, BaseFeedsBean data) {
        if (null == data) return false;
        this.bean = data;
        if (null != getView()) {
            refreshGalleries(getView());
        }
        super.show(fragmentManager, ShareFeedsDialogFragment.class.getSimpleName());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The local bean is the picked topic or subject, while this.bean is the feed item being
        // changed. The picked id is sent as a string, and the sheet is dismissed once the request
        // is issued.
        if (requestCode == TopicSelectActivity.REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK && null != data) {
            BaseBean bean = (TopicItemBean) data.getSerializableExtra("data");
            if (null != bean) {
                FeedActions.requestFeedActionAuthorized(getContext(),
                        this.bean.getId(), "update_topic", bean.getId() + "",
                        new ActionResultConsumer("栏目修改成功!"));
                this.dismissAllowingStateLoss();
            }
        } else if (requestCode == SubjectSelectActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
            BaseBean bean = (SubjectItemBean) data.getSerializableExtra("data");
            if (null != bean) {
                FeedActions.requestFeedActionAuthorized(getContext(),
                        this.bean.getId(), "add_subject", bean.getId() + "",
                        new ActionResultConsumer("动态成功添加到专题!"));
                this.dismissAllowingStateLoss();
            }
        } else {
            // Any other request code or a cancelled pick falls through to the default handling
            // without changing the item.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (null == this.bean) {
            ToastUtils.showMessage("获取媒体信息失败!");
            return;
        }
        Object action = view.getTag();
        boolean autoDismiss = true;
        if ("share_wx".equals(action)) {
            ShareHelper.shareFeed(WechatChannel.class, "", bean);
        } else if ("share_qq".equals(action)) {
            ShareHelper.shareFeed(QqChannel.class, "", bean);
        } else if ("share_circle".equals(action)) {
            ShareHelper.shareFeed(WechatChannel.class, "timeline", bean);
        } else if ("share_qzone".equals(action)) {
            ShareHelper.shareFeed(QqChannel.class, "qzone", bean);
        } else if ("share_sina".equals(action)) {
        } else if ("share_link".equals(action)) {
            AppUtils.copyText(view.getContext(), bean.getTitle() + " 链接:" + bean.getShareUrl());
            ToastUtils.showMessageShort("链接已复制！");
        } else if ("action_copy".equals(action)) {
            AppUtils.copyText(view.getContext(), bean.getTitle());
            ToastUtils.showMessageShort("文字已复制！");
        } else if ("action_favor".equals(action)) {
            autoDismiss = false;
            if (null != favorHolder) {
                // Cancelling is optimistic: the UI flips at once and onFavorResult only reverts it
                // on failure. Adding waits for the result before flipping. The activity is
                // preferred as the context, with getContext as the fallback.
                boolean cancelFavor = bean.isFavor();
                if (cancelFavor) {
                    updateFavorState(favorHolder, bean, true);
                }
                FavorManager.toggleFavor(null != getActivity() ? getActivity() : getContext(), bean,
                        !cancelFavor, (ok) -> this.onFavorResult(cancelFavor, ok));
            } else {
                ToastUtils.showMessageShort("意外错误,请稍后重试!");
            }
        } else if ("action_poster".equals(action)) {
            if (bean instanceof FeedsSaidBean){
                DrawingPagerActivity.start(view.getContext(), bean.getTitle(), bean.getIcon());
            }
        } else if ("action_report".equals(action)) {
            FeedActions.showReportDialog(view.getContext(), bean.getId(), null);
        } else if ("action_save".equals(action)) {
            if (bean instanceof FeedsSaidBean &&
                    null != ((FeedsSaidBean) bean).getIcons() &&
                    ((FeedsSaidBean) bean).getIcons().size() > 0) {
                // Several images need storage permission and are downloaded. A single image is
                // handed to ClipboardShare with the item's title instead.
                if (((FeedsSaidBean) bean).getIcons().size() > 1) {
                    FeedsSaidBean said = (FeedsSaidBean) bean;
                    PermissionHelper.requestStoragePermissions(view.getContext(),
                            allow -> saveImages(said, allow));
                } else {
                    ObjectStore.getByType(ClipboardShare.class).share(view.getContext(), ((FeedsSaidBean) bean).getIcon(), bean.getTitle());
                }
            } else if (bean instanceof FeedsVideoBean) {
                FeedsVideoBean video = (FeedsVideoBean) bean;
                // The view is captured for its context, which saveVideo uses when it enqueues the
                // download.
                PermissionHelper.requestStoragePermissions(view.getContext(),
                        allow -> saveVideo(view, video, allow));
            }
        } else if ("action_delete".equals(action)) {
            ToastUtils.showMessageShort("删除任务已提交!");
            FeedActions.deleteFeedAuthorized(view.getContext(), bean.getId(), null);
        } else if ("action_add_dark_room".equals(action)) {
        } else if ("action_report".equals(action)) {
            FeedActions.showReportDialog(view.getContext(), bean.getId(), null);
        } else if ("action_remove_topic".equals(action)) {
            if (null != bean) {
                // From a topic source, the item leaves the list being shown, so the callback is
                // told "action_delete". The request sets the topic id to "0".
                if ("topic".equals(source)) {
                    action = "action_delete";
                }
                FeedActions.requestFeedActionAuthorized(view.getContext(), bean.getId(),
                        "update_topic", "0", new ActionResultConsumer("移除主题成功!"));
            }
        } else if ("action_update_topic".equals(action)) {
            autoDismiss = false;
            // The sheet stays open so that the picker's result is delivered to this fragment's
            // onActivityResult.
            TopicSelectActivity.startFromFragment(this);
        } else if ("action_remove_subject".equals(action)) {
            if (null != bean) {
                FeedActions.requestFeedActionAuthorized(view.getContext(), bean.getId(),
                        "remove_subject", sourceId + "", new ActionResultConsumer("移除专题成功!"));
                action = "action_delete";
            }
        } else if ("circle".equals(action)) {
            // Saves the first image and then shares it to the timeline through onImageSaved.
            // Without images it falls back to a text-only timeline share, although the option is
            // only added when images exist.
            FragmentActivity activity = getActivity();
            if (null == activity || !(bean instanceof FeedsSaidBean)) {
                ToastUtils.showNotice("意外错误!");
            } else if (null != ((FeedsSaidBean) bean).getIcons() &&
                    ((FeedsSaidBean) bean).getIcons().size() > 0) {
                ObjectStore.getByType(ClipboardShare.class).saveImage(activity,
                        ((FeedsSaidBean) bean).getIcons().get(0).getUrl(), true,
                        new ClipboardCallback((saved, path, file) -> onImageSaved(activity, saved, path, file), true));
            } else {
                ShareHelper.shareToWeChatTimeline(activity, bean.getTitle(), null);
            }
        } else if ("action_add_subject".equals(action)) {
            autoDismiss = false;
            SubjectSelectActivity.startFromFragment(this);
        }
        // Tags set by addOption are strings, so the callback receives the tag or, for the remove
        // cases, the rewritten "action_delete".
        if (null != this.actionCallback && action != null && (action instanceof String)) {
            this.actionCallback.accept((String) action);
        }
        if (autoDismiss) {
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Shares the saved file with the item's title; if saving failed, only a notice is shown.
     */
    public final void onImageSaved(FragmentActivity activity, boolean saved, String path, File file) {
        if (saved) {
            ShareHelper.shareToWeChatTimeline(activity, bean.getTitle(), file);
        } else {
            ToastUtils.showNotice("图片保存到相册失败，请手动发表!");
        }
    }

    @Override
    public void onDestroy() {
        this.actionCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the callback on dismiss means a favor result that arrives later updates the
        // item but notifies no one.
        this.actionCallback = null;
    }

    /**
     * Download listener that shows a toast prefixed with logTag for each download event and
     * ignores progress. onFileReady returns false.
     */
    public static class SaveCallback implements DownloadListener {
        public final String logTag;

        public SaveCallback(String logTag) {
            this.logTag = logTag;
        }

        @Override
        public void onProgress(String url, float progress, long max) {
        }

        @Override
        public void onComplete(String url, String error) {
            ToastUtils.showMessage(logTag + "保存失败:" + url);
        }

        @Override
        public void onFailure(String url) {
            ToastUtils.showMessageShort(logTag + "开始下载中...");
        }

        @Override
        public boolean onFileReady(String url, Uri uri, File file) {
            ToastUtils.showMessage(logTag + "保存完成");
            return false;
        }
    }
}
