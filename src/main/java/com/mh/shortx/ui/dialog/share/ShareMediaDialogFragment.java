/*
 * Supplies the layout and share options for a CommonShareDialogFragment that shares one ShareData.
 * showShare stores the data, refreshes the galleries if the view already exists, and shows the
 * dialog. onClick then maps the clicked view's tag to a channel class and a target string for
 * ShareHelper, or copies text for the link option, and dismisses. The callback set through
 * setCallback serves every click and is cleared in onDestroy.
 */
package com.mh.shortx.ui.dialog.share;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;

import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;

import app.share.ShareErrorLogger;
import app.share.ShareHelper;
import app.share.content.LinkContent;
import app.share.content.ShareData;
import app.feeds.ToastUtils;
import app.util.AppUtils;

/**
 * Share sheet for a ShareData, offering friend, moments, QQ Space and copy-link targets; the close
 * button only dismisses.
 */
public class ShareMediaDialogFragment extends CommonShareDialogFragment {
    /**
     * Receives share results from ShareHelper; if it is still null when an option is clicked, a
     * ShareErrorLogger is put in its place.
     */
    public SocialManager.Callback callback;
    /**
     * Fixed at construction; the no-argument constructor gives "media".
     */
    public final String type;
    /**
     * Set by showShare; a click while it is still null shows a toast and shares nothing.
     */
    public ShareData mediaInfo;

    public ShareMediaDialogFragment() {
        this("media");
    }

    public ShareMediaDialogFragment(String type) {
        super();
        this.type = type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dialog_common_media_share;
    }

    @Override
    public void refreshGalleries(View view) {
        super.refreshGalleries(view);
        // Routes the close button to onClick, which dismisses before any of the share checks.
        view.findViewById(R.id.id_share_close).setOnClickListener(this);
    }

    @Override
    public boolean populateActionGallery(ViewGroup parent, LayoutInflater inflater, Resources res) {
        // Adds no action options and reports false, unlike populateShareGallery.
        return false;
    }

    @Override
    public boolean populateShareGallery(ViewGroup parent, LayoutInflater inflater, Resources res) {
        // Each tag string here is what onClick compares against, so renaming a tag means changing
        // the matching branch too.
        addOption(inflater,parent,"share_wx","微信好友",res.getString(R.string.icon_weixin),Color.WHITE,0xff19d826);
        addOption(inflater,parent,"share_qq","QQ好友",res.getString(R.string.icon_qq),Color.WHITE,0xff2196f3);
        addOption(inflater,parent,"share_circle","朋友圈",res.getString(R.string.icon_wx_circle),Color.WHITE,0xff4caf50);
        addOption(inflater,parent,"share_qzone","QQ空间",res.getString(R.string.icon_qzone),Color.WHITE,0xffffc107);
        addOption(inflater,parent,"share_link","复制链接",res.getString(R.string.icon_link),Color.WHITE,0xff03a9f4);
        return true;
    }

    public ShareMediaDialogFragment setCallback(SocialManager.Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Null data returns false and shows nothing. Otherwise a view that already exists is refreshed
     * before showing, and the class's simple name is the fragment tag.
     */
    public boolean showShare(@NonNull FragmentManager manager, ShareData mediaInfo) {
        if(mediaInfo == null){
            return false;
        }
        this.mediaInfo = mediaInfo;
        if(getView() != null){
            refreshGalleries(getView());
        }
        super.show(manager,ShareMediaDialogFragment.class.getSimpleName());
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_share_close){
            dismissAllowingStateLoss();
            return;
        }
        if(mediaInfo == null){
            ToastUtils.showMessage("获取媒体信息失败!");
            return;
        }
        if(callback == null){
            // Fallback so ShareHelper always gets a non-null callback.
            callback = new ShareErrorLogger();
        }
        Object tag = v.getTag();
        if("share_wx".equals(tag)){
            ShareHelper.shareWithActivity(WechatChannel.class,"",mediaInfo,callback);
        }else if("share_qq".equals(tag)){
            ShareHelper.shareWithActivity(QqChannel.class,"",mediaInfo,callback);
        }else if("share_circle".equals(tag)){
            ShareHelper.shareWithActivity(WechatChannel.class,"timeline",mediaInfo,callback);
        }else if("share_qzone".equals(tag)){
            ShareHelper.shareWithActivity(QqChannel.class,"qzone",mediaInfo,callback);
        }else if("share_sina".equals(tag)){
            // Weibo sharing is not handled
        }else if("share_link".equals(tag)){
            // The URL is appended only for LinkContent; title "A" with URL "u" copies "A 链接:u".
            AppUtils.copyText(v.getContext(),mediaInfo.getTitle() + (mediaInfo instanceof LinkContent ? " 链接:" + ((LinkContent) mediaInfo).getUrl():""));
            ToastUtils.showMessageShort("链接已复制！");
        }
        // Every branch ends here, including unknown tags, so the sheet always closes after a share
        // option.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }
}
