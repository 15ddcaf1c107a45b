/*
 * Serves one ad network's splash, native feed and reward ads behind the MediaPlatform contract,
 * and reports splash events with platform id 2. Feed ads arrive in batches through onADLoaded,
 * because this object is the NativeUnifiedAD listener. showFeed rotates through a batch with
 * feedIndex and asks for a new batch after enough impressions. A replaced batch is parked in
 * oldFeedAds and destroyed only after the next showFeed binds a fresh ad, and the loading flag
 * blocks showing while a request is in flight. Reward ads go through one lazily created
 * GdtRewardAd, which loadAd preloads and showReward displays.
 */
package cn.quavatro.media.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import media.MediaListener;
import media.MediaPlatform;
import media.RewardMediaListener;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ads.nativeview.NativeAdHolder;
import ads.nativeview.SingleImageHolder;
import ads.nativeview.ThreeImageHolder;
import ads.nativeview.VideoHolder;

import ad.gdt.GdtRewardAd;

public class GDTMediaPlatform extends MediaPlatform implements NativeADUnifiedListener {

    /**
     * Holds the batch from the latest non-empty onADLoaded; showFeed indexes it modulo its size.
     */
    public final List<NativeUnifiedADData> feedAds = new ArrayList<>();
    // ads replaced by a newer batch, destroyed after the next feed is shown
    public final List<NativeUnifiedADData> oldFeedAds = new ArrayList<>();

    /**
     * Created by the first loadFeedAds from that call's id and application context, then reused
     * for later requests until destroy clears it, so a different id in a later config is not
     * picked up.
     */
    public NativeUnifiedAD nativeAd;
    public GdtRewardAd rewardAd;

    /**
     * Set by loadFeedAds and cleared by onADLoaded or onNoAD; while it is true, showFeed returns
     * false without touching the views.
     */
    public boolean loading = false;
    /**
     * Counts feed impressions since the last reload and goes back to 0 when it reaches max(3,
     * batch size).
     */
    public int feedIndex = 0;

    @Override
    public int getPlatformId() {
        return 2;
    }

    @Override
    public boolean isPosition(String type) {
        // A feed counts as ready whenever any ad is cached, even during a load; a reward counts as
        // ready only when the reward object reports it is loaded.
        if ("feed".equals(type)) {
            return feedAds.size() > 0;
        }else if ("reward".equals(type)) {
            return rewardAd != null && rewardAd.isLoaded();
        }
        return false;
    }

    @Override
    public boolean showFeed(Context context, Map<String, String> config, ViewGroup container, Map<String, Integer> holder, MediaListener listener) {
        // Every check must pass, including at least one layout entry in holder; otherwise nothing
        // is shown and false is returned.
        if(!loading && holder != null && holder.size()>=1 && config != null && !TextUtils.isEmpty(config.get("id"))){
            // An empty batch starts a request and returns false, so the caller can fall back to
            // another platform instead of waiting.
            if (feedAds.size() < 1) {
                loadFeedAds(context, config);
                return false;
            }
            int size = feedAds.size();
            // Example: with a batch of 4 and feedIndex 5, the ad at index 1 is shown.
            NativeUnifiedADData ad = feedAds.get(feedIndex % size);
            if(ad == null){
                return false;
            }

            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            NativeAdHolder holderObject;
            // The ad's pattern type picks the layout key looked up in holder: 1 or 4 uses "image",
            // 3 uses "group" and 2 uses "video". Any other value is logged and returns false
            // without counting an impression.
            if (ad.getAdPatternType() == 1
                    || ad.getAdPatternType() == 4)
                holderObject = new SingleImageHolder(inflater, holder.get("image"), container, listener);
            else if (ad.getAdPatternType() == 3)
                holderObject = new ThreeImageHolder(inflater, holder.get("group"), container, listener);
            else if (ad.getAdPatternType() == 2)
                holderObject = new VideoHolder(inflater, holder.get("video"), container, listener);
            else {
                Logger.info("loadFeedMedia 未知的类型:"+ad.getAdPatternType());
                return false;
            }

            // Old views are removed before the new holder's view is added, so the container shows
            // one ad at a time.
            container.removeAllViews();
            container.addView(holderObject.adContainer);
            holderObject.bindData(context, ad);
            // The close button is bound only when the context is an Activity.
            if (context instanceof Activity) {
                holderObject.bindCloseButton(context, ad);
            }

            feedIndex++;
            // The floor of 3 makes small batches repeat before a reload. With 2 ads the order is
            // 0, 1, 0, and the reload starts on that third show. With 10 ads each one is shown
            // once before feedIndex reaches 10.
            if(feedIndex>=Math.max(3, size)){
                feedIndex = 0;
                loadFeedAds(context, config);
            }
            // Ads parked by onADLoaded are destroyed only here, after the container has been
            // switched to a view bound to the current batch.
            if (oldFeedAds.size()>0){
                for(NativeUnifiedADData oldAds:oldFeedAds){
                    if(oldAds!=null){
                        oldAds.destroy();
                    }
                }
                oldFeedAds.clear();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean showReward(Activity context, Map<String, String> config, boolean autoPreload, RewardMediaListener listener) {
        // The reward object is created once from the first id seen, and showRewardAd preloads
        // through the same instance.
        if(config != null && !TextUtils.isEmpty(config.get("id"))){
            if (rewardAd == null)
                rewardAd = new GdtRewardAd(config.get("id"));
            rewardAd.setListener(listener).showAd(context);
            return true;
        }
        return false;
    }

    @Override
    public boolean showSplash(final Activity context, final Map<String, String> config, final ViewGroup container, View customSkip, final MediaListener listener) {
        if(config != null && !TextUtils.isEmpty(config.get("id"))){
            // "max" is read as seconds, defaults to 5 when absent or unparsable, and is clamped to
            // 3..5 before being passed to SplashAD in milliseconds: "8" gives 5000 and "1" gives
            // 3000.
            int allow = 5;
            try {
                if (config.containsKey("max"))
                    allow = Integer.parseInt(config.get("max"));
            } catch (Exception e) {
                allow = 5;
            }
            // The caller's own skip view is hidden for this splash.
            if(customSkip != null){
                customSkip.setVisibility(View.GONE);
            }
            new SplashAD(context, config.get("id"), new SplashADListener() {
                @Override
                public void onADDismissed() {
                    if(listener!=null) listener.onMediaDismissed(2);
                }

                @Override
                public void onNoAD(AdError adError) {
                    // A null error is reported with a fixed fallback message instead of the SDK
                    // text.
                    if(listener!=null) listener.onMediaFailed(2, adError != null ? ""+adError.getErrorMsg() : "未知错误!");
                }

                @Override
                public void onADPresent() {
                    if(listener!=null) listener.onMediaPresent(2);
                }

                @Override
                public void onADClicked() {
                    if(listener!=null) listener.onMediaClick(2, true);
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    if(listener!=null) listener.onMediaTick(2, millisUntilFinished);
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                }

            }, Math.max(3, Math.min(5, allow))*1000).showAd(container);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // Destroys both feed lists through refresh; clearing nativeAd makes the next loadFeedAds
        // build a new loader.
        refresh("all");
        nativeAd = null;
    }

    @Override
    public boolean initSdk(Context context, Map<String, String> config) {
        // Initialisation and start are separate SDK calls; the start result is only logged, and
        // the method returns true either way.
        GDTAdSdk.initWithoutStart(context.getApplicationContext(), getAppId());
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                Logger.debug("GDT onStartSuccess");
            }

            @Override
            public void onStartFailed(Exception e) {
                Logger.debug("GDT onStartFailed", e);
            }
        });
        return true;
    }

    @Override
    public void loadAd(Context context, String type, Map<String, String> config) {
        if("feed".equals(type)){
            loadFeedAds(context, config);
        }else if("reward".equals(type)){
            // For rewards, loadAd only preloads through showRewardAd and displays nothing.
            showRewardAd(context, config, true);
        }
    }

    @Override
    public void refresh(String type) {
        if("reward".equals(type)){
            if(rewardAd != null){
                rewardAd.destroy();
            }
            rewardAd = null;
        }else if("feed".equals(type) || "all".equals(type)){
            // The parked batch and the current batch are both destroyed before the lists are
            // cleared; the "reward" type touches neither list.
            for(NativeUnifiedADData ad:oldFeedAds){
                if(ad!=null){
                    ad.destroy();
                }
            }
            for(NativeUnifiedADData ad:feedAds){
                if(ad!=null){
                    ad.destroy();
                }
            }
            oldFeedAds.clear();
            feedAds.clear();
        }
    }

    @Override
    public boolean isEnabledFor(String type, Map<String, String> config) {
        if(config == null){
            return false;
        }
        if("splash".equals(type)){
            return !TextUtils.isEmpty(config.get("id"));
        }else if("feed".equals(type)){
            return !TextUtils.isEmpty(config.get("id"));
        }else if("reward".equals(type)){
            return !TextUtils.isEmpty(config.get("id"));
        }
        return false;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        loading = false;
        // A null or empty result keeps the current batch. Otherwise the current ads move to
        // oldFeedAds for showFeed to destroy later. feedIndex keeps its value, so the next show
        // takes it modulo the new size.
        if (null != list && list.size() > 0){
            oldFeedAds.addAll(feedAds);
            feedAds.clear();
            feedAds.addAll(list);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        loading = false;
    }

    public final void loadFeedAds(Context context, Map<String, String> config) {
        if(config != null && !TextUtils.isEmpty(config.get("id"))){
            if(nativeAd == null){
                nativeAd = new NativeUnifiedAD(context.getApplicationContext(), config.get("id"), this);
            }
            loading = true;
            // Asks for up to 10 ads; the answer arrives in onADLoaded or onNoAD, and both clear
            // loading.
            nativeAd.loadData(10);
        }
    }

    public final boolean showRewardAd(Context context, Map<String, String> config, boolean autoPreload) {
        if(config != null && !TextUtils.isEmpty(config.get("id"))){
            if (rewardAd == null)
                rewardAd = new GdtRewardAd(config.get("id"));
            // Only loads the reward ad; showReward is what displays it.
            rewardAd.load(context);
            return true;
        }
        return false;
    }
}
