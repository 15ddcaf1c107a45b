/*
 * Media platform that serves splash and feed content from its own backend, whose host comes from
 * initSdk and is used for every MediaApi call. Feeds are fetched ten at a time into feedList and
 * shown one per showFeed call in rotation, with a reload when the rotation wraps. Splash content
 * is buffered through ConfigManager under "ed_media_splash": one item is shown and the next is
 * cached for the following launch, and a cached item is cleared once used. Showing and clicking
 * content report "exposure" or "click" to the backend without using the reply.
 */
package renriria;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import media.MediaCountDownTimer;
import media.MediaListener;
import media.MediaPlatform;
import media.RewardMediaListener;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;
import cn.quavatro.core.module.download.DownloadService;

import nativeads.BaseAdView;
import nativeads.SingleImageAdView;
import nativeads.ThreeImageAdView;

import app.rx.BaseObserver;

import network.ApiClient;
import app.command.UrlCommandDispatcher;
import app.core.ConfigManager;
import download.DownloadRequest;
import app.imageloader.ImageLoader;
import app.util.ActivityLauncher;
import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeMediaController extends MediaPlatform {

    /**
     * Base address for every MediaApi request; it stays null until initSdk sets it.
     */
    public String host;
    /**
     * Holds the last successful non-empty feed response; only such a response replaces it, so
     * failed loads keep the old items.
     */
    public final List<NativeMediaBean> feedList = new ArrayList<>();
    /**
     * True while a feed request is in flight; showFeed declines to render until onNext or onError
     * clears it.
     */
    public boolean loading = false;
    /**
     * Rotation position into feedList, taken modulo the list size and reset to 0 when it reaches
     * max(3, size).
     */
    public int feedIndex = 0;

    /**
     * Static bridge that lets SplashCallback render a fetched splash item through the controller.
     */
    public static void showSplashAdFor(NativeMediaController controller, Context context, Map<String, String> ids, ViewGroup container, View skipView, SplashMediaBean media, long time, MediaListener listener) {
        controller.showSplashAd(context, ids, container, skipView, media, time, listener);
    }

    @Override
    public int getPlatformId() {
        return 0;
    }

    @Override
    public boolean initSdk(Context context, Map<String, String> sdk) {
        // Returns false when the "host" entry is missing or empty.
        this.host = sdk.get("host");
        return !TextUtils.isEmpty(host);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isPosition(String position) {
        // Only "feed" is reported ready, and only once at least one feed item has been loaded.
        if ("feed".equals(position)) {
            return feedList.size() > 0;
        }
        return false;
    }

    @Override
    public boolean isEnabledFor(String position, Map<String, String> ids) {
        if (ids == null) {
            return false;
        }
        // Both splash and feed need a non-empty "id" entry, which is the placement id sent to the
        // backend.
        if ("splash".equals(position)) {
            return !TextUtils.isEmpty(ids.get("id"));
        }
        if ("feed".equals(position)) {
            return !TextUtils.isEmpty(ids.get("id"));
        }
        return false;
    }

    @Override
    public boolean showFeed(Context context, Map<String, String> ids, ViewGroup parent, Map<String, Integer> templates, MediaListener listener) {
        // A pending load or an empty template map returns false without touching parent.
        if (loading || templates == null || templates.size() < 1) {
            return false;
        }
        // The first call with an empty list starts a load and returns false; the caller must call
        // again after the response arrives.
        if (feedList.size() < 1) {
            loadFeeds(context, ids);
            return false;
        }
        int size = feedList.size();
        // The modulo keeps the pick in range when the list is shorter than 3. Example: with 2
        // items, indexes 0, 1 and 2 show items 0, 1 and 0.
        NativeMediaBean media = feedList.get(feedIndex % size);
        if (media == null) {
            return false;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 or 1 uses the single-image layout from the "image" template; any higher type uses
        // the three-image layout from the "group" template.
        BaseAdView view = media.getType() <= 1
                ? new SingleImageAdView(inflater, templates.get("image"), parent, listener)
                : media.getType() > 1
                ? new ThreeImageAdView(inflater, templates.get("group"), parent, listener)
                : null;
        if (view == null) {
            Logger.log("loadFeedMedia 未知的类型");
            return false;
        }
        // The parent afterwards holds only this ad view, so repeated calls swap the content rather
        // than stack it.
        parent.removeAllViews();
        parent.addView(view.root);
        view.bind(context, media);
        // The close control is bound only when the context is an Activity.
        if (context instanceof Activity) {
            view.bindClose(context, media);
        }
        // Clicks go to onFeedClick, which launches or downloads the content and reports the click.
        view.root.setOnClickListener(v -> onFeedClick(listener, media, view, context, ids, v));
        feedIndex++;
        // Example: with 10 items the tenth view resets feedIndex to 0 and triggers a reload; with
        // 2 items the reset comes after the third view.
        if (feedIndex >= Math.max(3, size)) {
            // 轮转到末尾后从头开始展示，并重新加载列表
            feedIndex = 0;
            loadFeeds(context, ids);
        }
        return true;
    }

    @Override
    public boolean showSplash(Activity context, Map<String, String> ids, ViewGroup parent, View skipper, MediaListener listener) {
        // 判读是否有本地开屏广告 - 存在则立即返回并判断是否有效
        // 判断是否需要重新获取开屏广告数据
        final long time = System.currentTimeMillis();
        // The time is taken before the asynchronous cache read, so showSplashAd's countdown
        // accounts for the loading delay.
        ConfigManager.getInstance().getCachedAsync("ed_media_splash", null, (result) -> {
            // A valid cached item is shown right away, while one more item is prefetched into the
            // cache for the next launch.
            if (result != null && result instanceof SplashMediaBean && ((SplashMediaBean) result).isValid()) {
                requestSplash(context, ids, true, new BaseObserver<>());
                //开屏数据为一次消耗，下次判定缓存不存在则从网络请求
                ConfigManager.getInstance().saveWithExpiry("ed_media_splash", null, 1);
                // View.post runs the display on the UI thread after the cache callback returns.
                parent.post(() -> showSplashAd(context, ids, parent, skipper, (SplashMediaBean) result, time, listener));
            } else {
                // Without a usable cache, two items are requested: SplashCallback shows the first,
                // and parseSplash caches the second.
                requestSplash(context, ids, false, new SplashCallback(this, listener, context, ids, parent, skipper, time));
            }
        });
        // Returns true at once; success or failure reaches the listener later.
        return true;
    }

    @Override
    public boolean showReward(Activity context, Map<String, String> ids, boolean instant, RewardMediaListener listener) {
        return false;
    }

    @Override
    public void loadAd(Context any, String position, Map<String, String> ids) {
        if ("feed".equals(position)) {
            loadFeeds(any, ids);
        }
    }

    @Override
    public void refresh(String position) {

    }

    /**
     * With isCache the first item only goes to the cache and null is returned. Otherwise the first
     * item is returned for display and the second is cached, or the first again when only one came
     * back; both writes use a 60*60*24 expiry. A nonzero code or an empty list yields null and
     * writes nothing.
     */
    public static SplashMediaBean parseSplash(boolean isCache, ResultModel<ArrayList<SplashMediaBean>> result) throws Exception {
        if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
            final SplashMediaBean media = result.getData().get(0);
            if (isCache) {
                // 预取的内容只写入缓存
                ConfigManager.getInstance().saveWithExpiry("ed_media_splash", media, 60 * 60 * 24);
                return null;
            } else {
                ConfigManager.getInstance().saveWithExpiry("ed_media_splash", result.getData().size() > 1 ? result.getData().get(1) : media, 60 * 60 * 24);
                return media;
            }
        }
        return null;
    }

    /**
     * Cache mode asks for 1 item and display mode for 2, matching what parseSplash stores and
     * returns. In display mode a null from parseSplash reaches the observer as an error, because
     * RxJava 2 map rejects null, and SplashCallback then reports a failure.
     */
    public final void requestSplash(Context any, Map<String, String> ids, boolean isCache, BaseObserver<SplashMediaBean> callback) {
        ApiClient.getInstance()
                .getService(host, MediaApi.class)
                .getSplashMedia(getAppId(), ids.get("id"), isCache ? 1 : 2)
                .subscribeOn(Schedulers.io())
                .map(input -> parseSplash(isCache, input))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    private void loadFeeds(Context any, Map<String, String> ids) {
        // The flag is set before the request is issued, so showFeed backs off until a reply or an
        // error clears it.
        loading = true;
        ApiClient.getInstance()
                .getService(host, MediaApi.class)
                .getFeedMedia(getAppId(), ids.get("id"), 10)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<ArrayList<NativeMediaBean>>>() {
                    @Override
                    public void onNext(@NonNull ResultModel<ArrayList<NativeMediaBean>> result) {
                        loading = false;
                        // An unsuccessful or empty reply clears loading but keeps the previous
                        // items.
                        if (result != null && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                            feedList.clear();
                            feedList.addAll(result.getData());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        loading = false;
                    }
                });
    }

    public final void showSplashAd(
            Context context,
            Map<String, String> ids,
            ViewGroup container,
            View any,
            SplashMediaBean media,
            long time,
            MediaListener listener
    ) {
        ImageLoader storage = BaseApplication.getInstance().getStorage();
        // Each early exit reports onMediaFailed and adds nothing to the container.
        if (media == null || !media.isValid() || storage == null) {
            if (listener != null) {
                listener.onMediaFailed(getPlatformId(), "无效的媒体信息!");
            }
            return;
        }
        // The image view fills the container (-1 is match-parent) with FIT_XY scaling; whether the
        // URL contains ".gif" is passed on to loadUri.
        ImageView imageView = storage.loadScaled(container, -1, -1, 10000, -1, ImageView.ScaleType.FIT_XY);
        storage.loadUri(imageView, Uri.parse(media.getImage().getUrl()), 10000, media.getImage().getUrl().contains(".gif"));
        container.addView(imageView, -1, -1);
        imageView.setOnClickListener(v -> onSplashClick(listener, media, context, ids, v));
        if (listener != null) {
            listener.onMediaPresent(getPlatformId());
        }
        // The default of 3 seconds is replaced by the "max" entry in ids when it parses as an
        // integer; a bad value keeps 3.
        int max = 3;
        try {
            if (ids.containsKey("max")) {
                max = Integer.parseInt(ids.get("max"));
            }
        } catch (Exception ignore) {
        }
        // 控制单次广告最大时长
        long maxOnce = Math.max((5000 - (System.currentTimeMillis() - time)) / 1000, max) * 1000;
        // The duration is whole seconds: the larger of what is left of a 5-second budget after
        // loading, and max. Example: 1.2 s elapsed gives 3800 / 1000 = 3, max(3, 3) = 3, so 3000
        // ms; with "max" set to 8 it is 8000 ms. The timer ticks every 1000 ms.
        MediaCountDownTimer timer = new MediaCountDownTimer(getPlatformId(), listener, maxOnce, 1000);
        timer.start();
        // The exposure report runs on the io scheduler, and its result is ignored.
        ApiClient.getInstance()
                .getService(host, MediaApi.class)
                .reportMedia(getAppId(), ids.get("id"), media.getId(), "exposure")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<>());
    }

    public final void onSplashClick(MediaListener listener, SplashMediaBean item, Context context, Map<String, String> ids, View v) {
        if (listener != null) {
            // The second argument is true for web content and false for app content.
            listener.onMediaClick(getPlatformId(), !item.isApp());
        }
        // App items launch their target when params are present and launchable, and otherwise
        // download the APK from the item URL; other items hand the URL to UrlCommandDispatcher.
        if (item.isApp()) {
            if (!TextUtils.isEmpty(item.getParams()) && ActivityLauncher.canLaunch(v.getContext(), item.getParams())) {
                ActivityLauncher.launch(v.getContext(), item.getParams());
            } else {
                DownloadService.enqueue(context, new DownloadRequest(DownloadRequest.TYPE_APK, item.getUrl(), item.getTitle()), null);
            }
        } else {
            UrlCommandDispatcher.getInstance().dispatch(v.getContext(), v, item.getUrl());
        }
        ApiClient.getInstance()
                .getService(host, MediaApi.class)
                .reportMedia(getAppId(), ids.get("id"), item.getId(), "click")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<>());
    }

    public final void onFeedClick(MediaListener listener, NativeMediaBean item, BaseAdView adView, Context context, Map<String, String> ids, View v) {
        if (listener != null) {
            listener.onMediaClick(getPlatformId(), !item.isApp());
        }
        // Same branching as onSplashClick, plus a button label change before a download starts.
        if (item.isApp()) {
            if (!TextUtils.isEmpty(item.getParams()) && ActivityLauncher.canLaunch(v.getContext(), item.getParams())) {
                ActivityLauncher.launch(v.getContext(), item.getParams());
            } else {
                if (adView.buttonView != null) {
                    adView.buttonView.setText("正在下载");
                }
                DownloadService.enqueue(context, new DownloadRequest(DownloadRequest.TYPE_APK, item.getUrl(), item.getTitle()), null);
            }
        } else {
            UrlCommandDispatcher.getInstance().dispatch(v.getContext(), v, item.getUrl());
        }
        // The click is reported after handling, and the reply is ignored.
        ApiClient.getInstance()
                .getService(host, MediaApi.class)
                .reportMedia(getAppId(), ids.get("id"), item.getId(), "click")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<>());
    }
}
