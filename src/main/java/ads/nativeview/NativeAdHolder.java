/*
 * Builds an ad view from a layout resource inside a NativeAdContainer and binds one
 * NativeUnifiedADData to it at a time. The constructor inflates the layout and looks up optional
 * child views by id. bindData fills the text and icon and sets the call-to-action label. It then
 * registers an event listener that forwards exposure, click and error events to the MediaListener,
 * and hands the clickable views to the SDK. Subclasses add their image or video views by
 * overriding bindData and getMediaViews. boundDataHash records which data was bound last, so
 * status callbacks from earlier data are ignored after the holder is bound again.
 */
package ads.nativeview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageloader.LoaderProvider;

import cn.quavatro.media.gdt.R;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import media.MediaListener;
import media.MediaManager;

public abstract class NativeAdHolder implements LoaderProvider {
    /**
     * Root view handed to the SDK as the ad container; every view lookup in the constructor
     * searches inside it.
     */
    public NativeAdContainer adContainer;
    public TextView titleView;
    public TextView descView;
    public View closeView;
    public TextView ctaView;
    public View ctaContainer;
    public ImageView iconView;
    public View moreView;
    public TextView tipView;
    /**
     * Hash code of the data passed to the latest bindData call; the status callback compares
     * against it.
     */
    public int boundDataHash;

    public MediaListener listener;

    /**
     * Each lookup returns null when the inflated layout lacks that id, so the methods below check
     * a view before using it.
     */
    public NativeAdHolder(LayoutInflater inflater, int materialId, ViewGroup viewGroup, MediaListener mediaListener) {
        adContainer = new NativeAdContainer(viewGroup.getContext());
        // Inflated with attachToRoot false and then added, so the layout's own root becomes the
        // container's single child.
        adContainer.addView(inflater.inflate(materialId, adContainer, false));

        titleView = adContainer.findViewById(R.id.title);
        descView = adContainer.findViewById(R.id.desc);
        closeView = adContainer.findViewById(R.id.close);
        ctaView = adContainer.findViewById(R.id.btn);
        ctaContainer = adContainer.findViewById(R.id.btn_container);
        iconView = adContainer.findViewById(R.id.avatar);
        moreView = adContainer.findViewById(R.id.more);
        tipView = adContainer.findViewById(R.id.tip);
        if (tipView != null) {
            tipView.setTypeface(MediaManager.getInstance().getFont());
            // The tip label gets the MediaManager font and a string resource followed by the word
            // for ad.
            tipView.setText(adContainer.getContext().getText(R.string.media_icon_ylh) + " 广告");
        }
        this.listener = mediaListener;
    }


    /**
     * Clears every child of the container's grandparent view, which takes the ad, and anything
     * beside it, out of that layout. If the container has no parent yet, getParent() returns null
     * and the resulting NullPointerException is swallowed by the catch, so the call does nothing.
     */
    private void removeAdViews(View view) {
        try {
            ViewParent parent = adContainer.getParent().getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        } catch (Exception ignored){}
    }

    /**
     * Sets the click listener only when the context is an Activity and the layout has a close
     * view; otherwise no listener is set.
     */
    public void bindCloseButton(Context context, NativeUnifiedADData data) {
        if (context != null && context instanceof Activity && closeView != null) {
            closeView.setOnClickListener(view-> removeAdViews(view));
        }
    }

    public void bindData(Context context, NativeUnifiedADData data) {
        // Recorded first, so the status listener registered below can tell whether this holder
        // still shows this data.
        boundDataHash = data.hashCode();
        if (iconView != null && !TextUtils.isEmpty(data.getIconUrl())) {
            getImageLoader().loadUri(iconView, Uri.parse(data.getIconUrl()),999999.0F,false);
        }
        if (titleView != null) {
            titleView.setText(data.getTitle());
        }
        if (descView != null) {
            descView.setText(data.getDesc());
        }

        // A null or empty call-to-action text marks the ad as special. The label is then derived
        // from app status, and the CTA views go to bindAdToView instead of bindCTAViews.
        boolean special = TextUtils.isEmpty(data.getCTAText());
        if (ctaView != null) {
            String text = data.getCTAText();
            if (!special) {
                ctaView.setText(text);
            } else {
                updateCtaText(data);
            }
        }

        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (listener != null) {
                    listener.onMediaPresent(2);
                }
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    // The second argument is true for ads that are not apps.
                    listener.onMediaClick(2,!data.isAppAd());
                }
            }

            @Override
            public void onADError(AdError adError) {
                if (listener != null) {
                    // A null error reports a fixed fallback message; a null message inside an
                    // error is concatenated into the string null.
                    listener.onMediaFailed(2,adError != null ? (""+adError.getErrorMsg()) : "未知错误！");
                }
            }

            @Override
            public void onADStatusChanged() {
                // If this holder was bound to other data later, the hash differs, which keeps this
                // data's download status from overwriting the newer ad's label.
                if (getBoundHash(NativeAdHolder.this) == data.hashCode()) {
                    updateCtaText(data);
                }
            }
        });

        List<View> ctaViews = getCtaViews();
        // Clickable views always include the container plus any text and icon views. CTA views
        // join the custom click list only in the special case; otherwise they are given to
        // bindCTAViews below.
        data.bindAdToView(context, adContainer, new FrameLayout.LayoutParams(0, 0), getMediaViews(),special ? ctaViews : new ArrayList<>());
        if(!special) {
            data.bindCTAViews(ctaViews);
        }
    }

    /**
     * Static accessor the listener in bindData uses to read the holder's current binding.
     */
    public static int getBoundHash(NativeAdHolder holder) {
        return holder.boundDataHash;
    }

    /**
     * Drops references to the container and four views; ctaContainer, iconView, moreView and
     * tipView keep theirs. After this call, bindData and getMediaViews would work with a null
     * container.
     */
    public void release() {
        adContainer = null;
        titleView = null;
        descView = null;
        closeView = null;
        ctaView = null;
    }

    /**
     * Builds a new list on each call: the container first, then title, description and icon when
     * present. Subclasses append their own media to it.
     */
    public List<View> getMediaViews() {
        List<View> views = new ArrayList<>();
        views.add(adContainer);
        if (titleView != null) {
            views.add(titleView);
        }
        if (descView != null) {
            views.add(descView);
        }
        if (iconView != null) {
            views.add(iconView);
        }
        return views;
    }

    /**
     * Collects the button container, the button and the more view in that order, skipping missing
     * ones; the list can be empty.
     */
    public List<View> getCtaViews() {
        List<View> views = new ArrayList<>();
        if (ctaContainer != null) {
            views.add(ctaContainer);
        }
        if (ctaView != null) {
            views.add(ctaView);
        }
        if (moreView != null) {
            views.add(moreView);
        }
        return views;
    }

    /**
     * Maps the SDK app status to a label: 0 download, 1 launch, 2 update, 4 the download
     * percentage (progress 42 shows 42%), 8 install and 16 download failed. Any other status, and
     * any non-app ad, shows view details. Without a CTA text view it does nothing.
     */
    public void updateCtaText(NativeUnifiedADData data) {
        if (ctaView == null) {
            return;
        }

        if (data.isAppAd()) {
            switch (data.getAppStatus()) {
                case 0: {
                    ctaView.setText("点击下载");
                    break;
                }
                case 1: {
                    ctaView.setText("点击启动");
                    break;
                }
                case 2: {
                    ctaView.setText("点击更新");
                    break;
                }
                case 4: {
                    int progress = data.getProgress();
                    ctaView.setText(progress + "%");
                    break;
                }
                case 8: {
                    ctaView.setText("点击安装");
                    break;
                }
                case 16: {
                    ctaView.setText("下载失败");
                    break;
                }
                default: {
                    ctaView.setText("点击查看");
                    break;
                }
            }
        } else {
            ctaView.setText("点击查看");
        }
    }
}
