// Stand-in for the GDT ad SDK, which is not served: the feed ad type; the stand-in never makes one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * Only declares the calls of a loaded feed ad; NativeUnifiedAD here answers onNoAD and never hands
 * any to onADLoaded.
 */
public interface NativeUnifiedADData {
    int getAdPatternType();

    void destroy();

    String getIconUrl();

    String getTitle();

    String getDesc();

    String getCTAText();

    String getImgUrl();

    List<String> getImgList();

    int getPictureWidth();

    int getPictureHeight();

    boolean isAppAd();

    int getAppStatus();

    int getProgress();

    void setNativeAdEventListener(NativeADEventListener listener);

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams, List<View> clickViews, List<View> ctaViews);

    void bindCTAViews(List<View> ctaViews);

    void bindMediaView(MediaView mediaView, VideoOption option, Object mediaListener);
}
