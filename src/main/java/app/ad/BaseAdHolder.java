/*
 * Inflates an ad layout, looks up its optional views and fills them from a native ad. Subclasses
 * load their own media first and then call bindAd here. bindAd writes the title, description and
 * avatar, and labels the call-to-action button by interaction type. It then registers the views
 * with the SDK so that clicks and impressions reach the shared MediaListener. The close view opens
 * the SDK's dislike dialog through bindCloseClick, and that dialog's callback later uses root to
 * take the ad off screen.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download2.DownloadTextListener;

import app.imageloader.LoaderProvider;

import media.MediaListener;
import media.MediaManager;

import cn.quavatro.media.tt.R;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdHolder implements LoaderProvider {
    public TextView titleView;
    public TextView descView;
    public View closeView;
    public View ctaContainer;
    public ImageView avatarView;
    public MediaListener listener;
    public TextView ctaView;
    public View root;
    public TextView tipView;

    /**
     * Any lookup returns null when the layout lacks that id, which is why every later use of these
     * fields checks for null first. The tip label joins an icon-font string with a fixed suffix
     * and takes the manager's font so the glyph renders.
     */
    public BaseAdHolder(LayoutInflater inflater, int resId, ViewGroup container,MediaListener listener){
        root = inflater.inflate(resId,container,false);
        titleView = root.findViewById(R.id.title);
        descView = root.findViewById(R.id.desc);
        closeView = root.findViewById(R.id.close);
        ctaView = root.findViewById(R.id.btn);
        ctaContainer = root.findViewById(R.id.btn_container);
        avatarView = root.findViewById(R.id.avatar);
        this.tipView = root.findViewById(R.id.tip);
        if(this.tipView != null){
            this.tipView.setTypeface(MediaManager.getInstance().getFont());
            this.tipView.setText(root.getContext().getText(R.string.media_icon_csj) + " 广告");
        }
        this.listener = listener;
    }

    public void bindCloseClick(Context context, TTNativeAd ad){
        // The dislike dialog is built from an Activity, so the click is wired only when the
        // context is one and the layout has a close view.
        if(context != null && context instanceof Activity && this.closeView != null){
            this.closeView.setOnClickListener(v -> showDislikeDialog(ad,context,v));
        }
    }

    public void bindAd(Context context, TTNativeAd ad) {
        if(avatarView != null){
            // 头像
            if(ad.getIcon() != null) {
                getImageLoader().loadUri(avatarView,
                        Uri.parse(ad.getIcon().getImageUrl()),
                        999999,
                        false);
            }
        }
        if(titleView != null){
            titleView.setText(ad.getTitle());
        }
        if(descView != null){
            descView.setText(ad.getDescription());
        }
        // interaction types: 2/3 detail page, 4 download, 5 dial
        switch (ad.getInteractionType()) {
            case 4:
                if(context != null && context instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) context);
                }
                if(this.ctaView != null){
                    ad.setDownloadListener(new DownloadTextListener(this.ctaView));
                    this.ctaView.setVisibility(View.VISIBLE);
                    this.ctaView.setText("点击下载");
                }
                break;

            case 5:
                if(this.ctaView != null){
                    this.ctaView.setVisibility(View.VISIBLE);
                    this.ctaView.setText("立即拨打");
                }
                break;

            case 3:
            case 2:
                if(this.ctaView != null){
                    this.ctaView.setVisibility(View.VISIBLE);
                    this.ctaView.setText("查看详情");
                }
                break;

            default:
                if(this.ctaView != null){
                    this.ctaView.setVisibility(View.GONE);
                }
                break;
        }
        // The whole root counts as a plain click area. Creative clicks go to the button, or to
        // root when the layout has no button, plus the button's container if present. closeView is
        // passed to the SDK as the dislike view.
        List<View> clickable = new ArrayList<>() ;
        clickable.add(root);
        List<View> creative = new ArrayList<>();
        creative.add(this.ctaView != null ? this.ctaView : root);
        if(this.ctaContainer != null){
            creative.add(this.ctaContainer);
        }
        ad.registerViewForInteraction((ViewGroup) root, clickable, creative, closeView, new TTNativeAd.AdInteractionListener(){
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (listener != null) {
                    // Both click kinds report platform code 1, with the flag false only for
                    // download ads (type 4) and true for every other type.
                    listener.onMediaClick(1, ad.getInteractionType() != 4);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (listener != null) {
                    listener.onMediaClick(1, ad.getInteractionType() != 4);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (listener != null) {
                    listener.onMediaPresent(1);
                }
            }
        });
    }

    public final void showDislikeDialog(TTNativeAd ad,Context context, View view) {
        // The listener gets first say on the close: the SDK dialog opens only when there is no
        // listener or onMediaClose returns false. The Activity cast relies on the check made in
        // bindCloseClick.
        if (this.listener == null || !listener.onMediaClose(view, 1)) {
            TTAdDislike dialog = ad.getDislikeDialog((Activity) context);
            if (dialog != null) {
                dialog.setDislikeInteractionCallback(new DislikeCallback(this));
                dialog.showDislikeDialog();
            }
        }
    }

    /**
     * Only these five references are dropped; ctaContainer, avatarView, tipView and listener keep
     * their values.
     */
    public void clearViews() {
        root = null;
        titleView = null;
        descView = null;
        closeView = null;
        ctaView = null;
    }
}
