/*
 * Serves a second ad network's splash, native feed and reward ads behind the MediaPlatform
 * contract, and reports splash events with platform id 1. The SDK is initialised on the main
 * thread and reports its start result back to this object through success or fail. Until then,
 * splash requests and loadAd calls wait in pendingCallbacks and are replayed with true or false.
 * Feed batches of up to three ads arrive in onFeedAdLoad, and showFeed rotates through them with a
 * counter that triggers reloads. Reward ads go through one lazily created RewardVideoController.
 */
package cn.quavatro.media.tt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import media.MediaCountDownTimer;
import media.MediaListener;
import media.MediaPlatform;
import media.RewardMediaListener;

import cn.quavatro.core.BaseApplication;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import log.Logger;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.AppExecutors;

import app.ad.BaseAdHolder;
import app.ad.SingleImageAdHolder;
import app.ad.ThreeImageAdHolder;
import app.ad.VideoAdHolder;

import functional.NamedConsumer;

import app.rewardad.RewardVideoController;

public class TTMediaPlatform extends MediaPlatform implements TTAdNative.FeedAdListener, TTAdSdk.Callback {

    public final String tag = "TTMediaPlatform";

    /**
     * Feed loader, created by the first loadFeedAds from the application context and reused
     * afterwards.
     */
    public TTAdNative adNative;
    public final List<TTFeedAd> feedAds = new ArrayList<>();
    public RewardVideoController rewardAd;

    /**
     * Set just before a feed request and cleared by onFeedAdLoad or onError; showFeed refuses to
     * show while it is true.
     */
    public boolean loading = false;

    // callbacks waiting for the SDK start result
    public List<NamedConsumer> pendingCallbacks;

    /**
     * Counts feed impressions since the last reload and goes back to 0 when it reaches max(3,
     * batch size).
     */
    public int feedIndex = 0;

    @Override
    public int getPlatformId() {
        return 1;
    }

    @Override
    public boolean isPosition(String type) {
        if ("feed".equals(type)) {
            return feedAds.size() > 0;
        }else if ("reward".equals(type)) {
            // Reward readiness depends only on the controller having a cached ad.
            return rewardAd != null && rewardAd.isCached();
        }
        return false;
    }

    @Override
    public boolean showFeed(Context context, Map<String, String> config, ViewGroup container, Map<String, Integer> holder, MediaListener listener) {
        // Besides the config and holder checks, showing requires a started SDK; before that, false
        // is returned and no load is queued.
        if(!loading && holder != null && holder.size()>=1 && config != null && TTAdSdk.isSdkReady() && !TextUtils.isEmpty(config.get("id"))){
            if (feedAds.size() < 1) {
                loadFeedAds(context, config);
                return false;
            }
            int size = feedAds.size();
            TTNativeAd ad = feedAds.get(feedIndex % size);
            if(ad == null){
                return false;
            }

            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            BaseAdHolder holderObject;
            // The ad's image mode picks the layout key in holder: 2, 3 or 16 use "image", 4 uses
            // "group" and 5 uses "video". Any other value is logged and returns false without
            // counting an impression.
            if (ad.getImageMode() == 2
                    || ad.getImageMode() == 3
                    || ad.getImageMode() == 16)
                holderObject = new SingleImageAdHolder(inflater, holder.get("image"), container, listener);
            else if (ad.getImageMode() == 4)
                holderObject = new ThreeImageAdHolder(inflater, holder.get("group"), container, listener);
            else if (ad.getImageMode() == 5)
                holderObject = new VideoAdHolder(inflater, holder.get("video"), container, listener);
            else {
                Logger.info("loadFeedMedia 未知的类型:"+ad.getImageMode());
                return false;
            }

            container.removeAllViews();
            container.addView(holderObject.root);
            holderObject.bindAd(context, ad);
            if (context instanceof Activity) {
                holderObject.bindCloseClick(context, ad);
            }

            feedIndex++;
            // Batches are requested with a count of 3, so a full batch shows ads 0, 1 and 2, and a
            // reload starts on the third show. A batch of 1 shows its single ad three times first.
            if(feedIndex>=Math.max(3, size)){
                feedIndex = 0;
                loadFeedAds(context, config);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean showReward(Activity context, Map<String, String> config, boolean autoPreload, RewardMediaListener listener) {
        if(config != null && TTAdSdk.isSdkReady() && !TextUtils.isEmpty(config.get("id"))){
            if (rewardAd == null)
                rewardAd = new RewardVideoController(config.get("id"));
            // autoPreload is passed to tryShow unchanged; what it does with the flag is up to the
            // controller.
            rewardAd.setListener(listener).tryShow(context, autoPreload);
            return true;
        }
        return false;
    }

    @Override
    public boolean showSplash(Activity context, Map<String, String> config, ViewGroup container, View customSkip, MediaListener listener) {
        // With the SDK started, the splash loads at once. Otherwise the request is queued and true
        // is returned, and the outcome reaches the listener later through onSdkInitResult.
        if (TTAdSdk.isSdkReady()){
            return showSplashAd( context, config, container, customSkip, listener);
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>();
        }
        // The lambda is cast to NamedConsumer<Boolean> so that success and fail can hand it a
        // Boolean.
        pendingCallbacks.add((NamedConsumer<Boolean>) ready -> onSdkInitResult(context, config, container, customSkip, listener, ready));
        return true;
    }

    @Override
    public void destroy() {
        feedAds.clear();
        if (rewardAd !=null) rewardAd.destroy();
        rewardAd = null;
    }

    @Override
    public boolean initSdk(final Context context, final Map<String, String> config) {
        // SDK init runs on the main thread: directly when already on the main looper, otherwise
        // posted to the main handler. In the posted case init happens after this method has
        // already returned true.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initAndStartSdk(context, config);
        }
        else {
            AppExecutors.getInstance().getMainHandler().post(() -> initSdkOnMainThread(context, config));
        }
        return true;
    }

    private void initSdkOnMainThread(Context context, Map<String, String> config) {
        initAndStartSdk(context, config);
    }

    @Override
    public void loadAd(Context context, String type, Map<String, String> config) {
        // The load is deferred until the SDK has started; a failed start reaches loadAfterSdkReady
        // with false, and nothing is loaded.
        whenSdkReady(ready -> loadAfterSdkReady(type, context, config, ready));
    }

    private void loadAfterSdkReady(String type, Context context, Map<String, String> config, Boolean ready) {
        if (!ready) return ;
        if("feed".equals(type)){
            loadFeedAds(context, config);
        }else if("reward".equals(type)){
            // For rewards this only preloads; nothing is displayed.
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
        }else if("feed".equals(type)){
            // Only empties the list. Any other type, including "all", changes nothing.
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
    public void onError(int code, String message) {
        loading = false;
        Logger.info("穿山甲广告加载失败 onError", code, message);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        loading = false;
        // A null or empty result keeps the previous batch; a new batch replaces it outright, and
        // feedIndex is not reset.
        if (null != list && list.size() > 0) {
            Logger.info("穿山甲广告加载 onFeedAdLoad", list.size(), list);
            feedAds.clear();
            feedAds.addAll(list);
        }
    }

    private void loadFeedAds(Context context, Map<String, String> config) {
        if(config != null && TTAdSdk.isSdkReady() && !TextUtils.isEmpty(config.get("id"))){
            if(adNative == null){
                adNative = TTAdSdk.getAdManager().createAdNative(context.getApplicationContext());
            }
            DisplayMetrics dm = getScreenMetrics(context);
            // A zero or negative density falls back to 1 so that the dp sizes below never divide
            // by zero.
            final float density = dm.density <= 0 ? 1.0F : dm.density;
            // Width is the shorter screen side minus 26 dp, and height follows a 1.777 ratio. On
            // 1080x2340 at density 3 this gives 1080-78.5, truncated to 1001 px, and about 563 px;
            // the express size is about 334x188 dp.
            final int width = (int) (Math.min(dm.widthPixels, dm.heightPixels) - (26.0F * density + 0.5F));
            final float height = width / 1.777F;

            // Deep links are allowed only for Activity contexts, and at most 3 ads are requested.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.get("id"))
                    .setSupportDeepLink(context instanceof Activity)
                    .setImageAcceptedSize(width, (int) height)
                    .setExpressViewAcceptedSize(width/density + 0.5F, height/density + 0.5F)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .setAdCount(3).build();
            loading = true;
            try {
                adNative.loadFeedAd(adSlot, this);
            }catch (Exception e) {
            }
        }
    }

    private boolean showRewardAd(Context context, Map<String, String> config, boolean autoPreload) {
        if(config != null && TTAdSdk.isSdkReady() && !TextUtils.isEmpty(config.get("id"))){
            if (rewardAd == null)
                rewardAd = new RewardVideoController(config.get("id"));
            // The second argument is true for every orientation other than landscape, so both
            // portrait and undefined pass true.
            rewardAd.loadAd(context, context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
            return true;
        }
        return false;
    }

    /**
     * Runs the callback at once with TRUE when the SDK is ready. Otherwise the callback waits in
     * pendingCallbacks until success or fail calls it. The list is created on demand because those
     * methods set it to null after each dispatch.
     */
    public void whenSdkReady(@NotNull NamedConsumer<Boolean> callback) {
        if (!TTAdSdk.isSdkReady()) {
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList<>();
            }
            pendingCallbacks.add(callback);
        }else {
            callback.accept(Boolean.TRUE);
        }
    }

    /**
     * getRealMetrics reports the full display size including system bars, not only the app window.
     */
    public final DisplayMetrics getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm;
    }

    /**
     * Continues a splash that was queued before the SDK started: true loads the splash, and false
     * reports failure with -1 instead of the platform id.
     */
    private void onSdkInitResult(Activity context, Map<String, String> config, ViewGroup container, View customSkip, MediaListener listener, Boolean ready) {
        if (ready) {
            showSplashAd( context, config, container, customSkip, listener);
        }else {
            if (listener != null) {
                listener.onMediaFailed( -1, "SDK 初始化失败!");
            }
        }
    }

    @Override
    public void success() {
        // Every queued callback receives true in insertion order. The list is then cleared and set
        // to null, so whenSdkReady starts a fresh one.
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            for (NamedConsumer consumer:pendingCallbacks) {
                if (consumer != null) consumer.accept(true);
            }
            pendingCallbacks.clear();
        }
        pendingCallbacks = null;
    }

    @Override
    public void fail(int code, String message) {
        // Every queued callback receives false, so queued loads do nothing and queued splashes
        // report failure; the list is then dropped.
        if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
            for (NamedConsumer consumer:pendingCallbacks) {
                if (consumer != null) consumer.accept(false);
            }
            pendingCallbacks.clear();
        }
        pendingCallbacks = null;
    }

    public void initAndStartSdk(Context context, Map<String, String> config) {
        // Init uses the application context and this platform's app id, and the debug flag follows
        // the app's debug setting. start(this) makes this object the receiver of success or fail,
        // which drain the queue.
        TTAdSdk.init(context.getApplicationContext(),
                new TTAdConfig.Builder().appId(getAppId())
                        .appName(context.getResources().getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(BaseApplication.getInstance().isDebug())
                        .directDownloadNetworkType(4, 5, 3, 6)
                        .supportMultiProcess(false)
                        .build());

        TTAdSdk.start(this);
    }

    public boolean showSplashAd(Activity context, Map<String, String> config, ViewGroup container, View customSkip, MediaListener adListener) {
        // Unlike the feed path, a splash also requires a non-null container.
        if(config != null && TTAdSdk.isSdkReady() && !TextUtils.isEmpty(config.get("id")) && container != null){
            // The load start time feeds the countdown below, so time spent loading shortens the
            // countdown.
            final long loadStartTime = System.currentTimeMillis();
            DisplayMetrics dm = getScreenMetrics(context);
            final int width = dm.widthPixels;
            // The height leaves out a quarter of the width: on a 1080x2340 display the size is
            // 1080x2070 px, and at density 3 the express size is 360.5x690.5 dp.
            final int height = dm.heightPixels - width/4;
            final float density = dm.density <= 0 ? 1.0F : dm.density;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.get("id"))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(width, height)
                    .setExpressViewAcceptedSize(width/density + 0.5F, height/density + 0.5F)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            // A fresh loader is made for each splash, and 3000 is passed as the load timeout in
            // milliseconds.
            TTAdSdk.getAdManager().createAdNative(context.getApplicationContext()).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    Logger.logTag(tag, "onSplashRenderSuccess");
                    // A null splash object is reported as a failure and nothing is shown.
                    if(csjSplashAd == null){
                        if(adListener!=null) adListener.onMediaFailed(1,"内容获取不能为空");
                        return;
                    }
                    csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                            // The click flag is false only for interaction type 4.
                            if(adListener!=null) adListener.onMediaClick(1, csjSplashAd.getInteractionType() != 4);
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                            if(adListener!=null) adListener.onMediaDismissed(1);
                        }
                    });
                    // The container is emptied before the splash view goes in. The SDK skip button
                    // is hidden, and the countdown started below drives the listener instead.
                    container.removeAllViews();
                    csjSplashAd.showSplashView(container);
                    csjSplashAd.hideSkipButton();
                    if(adListener!=null) adListener.onMediaPresent(1);
                    // "max" defaults to 5, and an unparsable value leaves 5. For example, after
                    // 2500 ms of loading, (8000-2500)/1000 is 5 by integer division, raised to at
                    // least 3 and capped at 5, which gives 5000 ms. After 6500 ms it is 1, raised
                    // to 3. The cap is applied last, so a "max" of 2 yields 2 seconds.
                    int allow = 5;
                    try {
                        if (config.containsKey("max"))
                            allow = Integer.parseInt(config.get("max"));
                    } catch (Exception ignore) {
                    }
                    // remaining time of an 8 second budget, at least 3 seconds and at most "max"
                    new MediaCountDownTimer(1, adListener, Math.min(Math.max((8000L-(System.currentTimeMillis()-loadStartTime))/1000L, 3L), allow)*1000L, 1000L).start();
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    // A render failure reaches the listener as the SDK message with its code
                    // appended.
                    Logger.logTag(tag, "onSplashRenderFail",  csjAdError.getCode(), csjAdError.getMsg());
                    if(adListener!=null) adListener.onMediaFailed(1, csjAdError.getMsg()+"  code:" + csjAdError.getCode());
                }

                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                    // Loading alone shows nothing; the splash is displayed in
                    // onSplashRenderSuccess.
                    Logger.logTag(tag, "onSplashLoadSuccess");
                }

                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    Logger.logTag(tag, "onSplashLoadFail",  csjAdError.getCode(), csjAdError.getMsg());
                    if(adListener!=null) adListener.onMediaFailed(1, csjAdError.getMsg()+"  code:" + csjAdError.getCode());
                }
            }, 3000);
            return true;
        }
        return false;
    }
}
