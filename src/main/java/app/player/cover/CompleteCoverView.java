/*
 * Shows a playback-complete cover over a video player with a replay button and four share buttons.
 * Player events show or hide it, and the state is mirrored into the group value "complete_show" so
 * a re-attached cover restores it. Showing clears the top activity's keep-screen-on flag and
 * hiding sets it again. Share clicks read the "video_data" group value and hand it to ShareHelper
 * with a channel class and a target name.
 */
package app.player.cover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.player.BaseCoverView;

import app.feeds.ToastUtils;
import app.share.ShareHelper;
import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;

public class CompleteCoverView extends BaseCoverView {
    public TextView replayButton;

    public CompleteCoverView(Context context) {
        super(context);
    }

    @Override // app.player.BaseCoverView
    public void onReceiverUnbind() {
        super.onReceiverUnbind();
    }

    @Override // app.player.BaseCoverView
    public void onReceiverBind() {
        super.onReceiverBind();
        this.replayButton = (TextView) findViewById(R.id.tv_replay);
        this.replayButton.setOnClickListener(this.replayClickListener);
        // All four share buttons use the same listener as replay, which branches on the clicked
        // view's id.
        int[] btnIds = {R.id.id_btn_share_circle, R.id.id_btn_share_wx, R.id.id_btn_share_qq, R.id.id_btn_share_qzone};
        for (int btnShare : btnIds) {
            findViewById(btnShare).setOnClickListener(this.replayClickListener);
        }
    }

    @Override // app.player.BaseCoverView
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_complete_cover, null);
    }

    @Override // app.player.BaseCoverView
    public int getCoverLevel() {
        return levelOf(20);
    }

    @Override // app.player.BaseCoverView
    public void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        // Restores the shown state that setCompleteShown saved, since detaching hides the cover.
        if (getGroupValues().getBoolean("complete_show")) {
            setCompleteShown(true);
        }
    }

    @Override // app.player.BaseCoverView
    public void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // 8 is View.GONE.
        setCoverVisibility(8);
    }

    @Override // app.player.BaseCoverView
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override // app.player.BaseCoverView
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // Code -99016 sends receiver event -100 before showing the cover; -99015 and -99001
            // hide it; any other code is ignored.
            case -99016:
                sendReceiverEvent(-100, null);
                setCompleteShown(true);
                return;
            case -99015:
            case -99001:
                setCompleteShown(false);
                return;
            default:
                return;
        }
    }

    @Override // app.player.BaseCoverView
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    public final void setCompleteShown(boolean show) {
        // 0 is View.VISIBLE and 8 is View.GONE.
        setCoverVisibility(show ? 0 : 8);
        getGroupValues().putBoolean("complete_show", show);
        Activity activity = App.getInstance().getComponents().getActivityTracker().getTopActivity();
        // With no top activity only the visibility and the group value change.
        if (activity != null) {
            // 128 即 FLAG_KEEP_SCREEN_ON
            if (show) {
                activity.getWindow().clearFlags(128);
            } else {
                activity.getWindow().addFlags(128);
            }
        }
    }

    public View.OnClickListener replayClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            int code = v.getId();
            if (code == R.id.tv_replay) {
                // Replay passes no bundle and hides the cover, which turns keep-screen-on back on.
                CompleteCoverView.this.requestReplay(null);
                CompleteCoverView.this.setCompleteShown(false);
                return;
            }
            FeedsVideoBean videoBean2 = null;
            // A failed lookup or cast leaves videoBean2 null, so the user gets a toast instead of
            // a share.
            try {
                videoBean2 = (FeedsVideoBean) CompleteCoverView.this.getGroupValues().get("video_data");
            } catch (Exception e) {
            }
            if (videoBean2 == null) {
                ToastUtils.showMessage("视频信息获取失败!");
                return;
            }
            // The WeChat channel class serves both "timeline" and "wx", and the QQ class serves
            // both "qq" and "qzone".
            switch (v.getId()) {
                case R.id.id_btn_share_circle:
                    ShareHelper.shareFeed(WechatChannel.class, "timeline", videoBean2);
                    return;
                case R.id.id_btn_share_qq:
                    ShareHelper.shareFeed(QqChannel.class, "qq", videoBean2);
                    return;
                case R.id.id_btn_share_qzone:
                    ShareHelper.shareFeed(QqChannel.class, "qzone", videoBean2);
                    return;
                case R.id.id_btn_share_wx:
                    ShareHelper.shareFeed(WechatChannel.class, "wx", videoBean2);
                    return;
                default:
                    return;
            }
        }
    };
}
