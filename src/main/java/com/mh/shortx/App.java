package com.mh.shortx;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.drawee.backends.pipeline.Fresco;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.push.PushManager;
import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.module.bean.common.AppParamConfig;
import com.mh.shortx.module.bean.common.ContactBean;
import com.mh.shortx.module.bean.common.MediaBean;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.bean.feeds.FeedsSaidBean;
import com.mh.shortx.module.bean.feeds.FeedsVideoBean;
import com.mh.shortx.module.bean.score.ScoreDetailBean;
import com.mh.shortx.module.bean.score.ScoreGoodsBean;
import com.mh.shortx.module.bean.score.ScoreTaskBean;
import com.mh.shortx.module.bean.subject.SubjectCreateItemBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.module.bean.topic.TopicCreateItemBean;
import com.mh.shortx.module.bean.topic.TopicItemBean;
import com.mh.shortx.module.cell.common.ContactItemCell;
import com.mh.shortx.module.cell.common.MediaItemCell;
import com.mh.shortx.module.cell.feed.FeedsEssayCell;
import com.mh.shortx.module.cell.feed.FeedsSaidCell;
import com.mh.shortx.module.cell.feed.FeedsVideoCell;
import com.mh.shortx.module.cell.score.ScoreDetailItemCell;
import com.mh.shortx.module.cell.score.ScoreGoodsItemCell;
import com.mh.shortx.module.cell.score.ScoreTaskItemCell;
import com.mh.shortx.module.cell.subject.SubjectCreateItemCell;
import com.mh.shortx.module.cell.subject.SubjectItemCell;
import com.mh.shortx.module.cell.topic.TopicCreateItemCell;
import com.mh.shortx.module.cell.topic.TopicItemCell;
import com.mh.shortx.module.observer.AppBackgroundObserver;
import com.mh.shortx.receiver.NetWorkStateReceiver;
import com.mh.shortx.receiver.PushMessageListener;

import app.cache2.CacheProxy;
import app.command.AccountCommandHandler;
import app.command.UrlCommandDispatcher;
import app.core.ActivityTracker;
import app.core.ConfigManager;
import app.feeds.AppUrls;
import app.imageloader.ImageLoader;
import app.route.LinkRouter;
import app.user.UserManager;
import cache.SerializableCache;
import functional.Lookup;
import image.fresco.FrescoImageEngine;
import media.MediaManager;
import network.ApiClient;
import network.DefaultClientConfig;

import java.util.List;

/**
 * The application: builds the image engine, the API client config, the cell and bean type
 * registries and the link/command handlers that {@link BaseApplication} asks for, and holds the
 * app-wide settings ({@link AppParamConfig}) and cache.
 */
public class App extends BaseApplication {

    /** Key under which the settings are kept by {@link ConfigManager}. */
    public static final String SETTINGS_KEY = "app_param_config";

    public AppParamConfig settings;

    public SerializableCache cache;

    public static App getInstance() {
        return (App) BaseApplication.instance;
    }

    @Override
    public ImageLoader createStorage() {
        return new FrescoImageEngine(getApplicationContext(), null);
    }

    @Override
    public ApiClient.ClientConfig createConfig() {
        // Requests go to the app host; GETs marked cdn=true are sent to the CDN copy.
        return new DefaultClientConfig(AppUrls.APP_HOST + "/api/rest/", AppUrls.CDN_API_REST);
    }

    @Override
    public void registerActions(List<UrlCommandDispatcher.UrlCommand> actions) {
        actions.add(new LinkRouter());
        actions.add(new AccountCommandHandler());
    }

    @Override
    public void registerBeanTypes(List<Lookup<Integer, Class<? extends BaseBean>>> types) {
        super.registerBeanTypes(types);
        types.add(App::getBeanType);
    }

    @Override
    public void registerCells(List<Lookup<Integer, Class<? extends ItemCell>>> cells) {
        super.registerCells(cells);
        cells.add(App::getCellType);
    }

    /** Item "cate" of the list API → bean; the same numbers as the cell ids of {@link #getCellType}. */
    public static Class<? extends BaseBean> getBeanType(Integer type) {
        switch (type) {
            case 101: return FeedsSaidBean.class;
            case 102: return FeedsVideoBean.class;
            case 103: return FeedsEssayBean.class;
            case 201: return FeedsDailyBean.class;
            case 0x36: return ContactBean.class;
            case 61: return ScoreDetailBean.class;
            case 62: return ScoreTaskBean.class;
            case 63: return ScoreGoodsBean.class;
            case 111: return TopicItemBean.class;
            case 116: return TopicCreateItemBean.class;
            case 117: return SubjectItemBean.class;
            case 118: return SubjectCreateItemBean.class;
            case 100000: return MediaBean.class;
            default: return null;
        }
    }

    /** Cell ids named by the data views (DataViewBean cids). */
    public static Class<? extends ItemCell> getCellType(Integer type) {
        switch (type) {
            case 101: return FeedsSaidCell.class;
            case 102: return FeedsVideoCell.class;
            case 103: return FeedsEssayCell.class;
            case 201: return FeedsSaidCell.class;
            case 0x36: return ContactItemCell.class;
            case 61: return ScoreDetailItemCell.class;
            case 62: return ScoreTaskItemCell.class;
            case 63: return ScoreGoodsItemCell.class;
            case 111: return TopicItemCell.class;
            case 116: return TopicCreateItemCell.class;
            case 117: return SubjectItemCell.class;
            case 118: return SubjectCreateItemCell.class;
            // The ad slot: RecyclerDataView adds this system cell to every list.
            case 100000: return MediaItemCell.class;
            default: return null;
        }
    }

    /**
     * @return the app settings, read once from the local copy saved by {@link #notifyConfigChanged()}
     */
    public AppParamConfig getSettings() {
        if (settings == null) {
            settings = ConfigManager.getInstance().getCachedOr(SETTINGS_KEY, new AppParamConfig());
            settings.updateNetworkStatus(this);
        }
        return settings;
    }

    /** Same object as {@link #getSettings()}. */
    public AppParamConfig getConfig() {
        return getSettings();
    }

    /** Saves the settings after a change. */
    public void notifyConfigChanged() {
        ConfigManager.getInstance().saveAsync(SETTINGS_KEY, getSettings());
    }

    /** Key/value cache kept in the cache database (values with a time to live). */
    public SerializableCache getCache() {
        if (cache == null) {
            cache = new CacheProxy();
        }
        return cache;
    }

    /** Same object as {@link #getCache()}. */
    public SerializableCache getCacheManager() {
        return getCache();
    }

    public ActivityTracker getActivityTracker() {
        return getCoreInitializer().getLifecycleTracker();
    }

    /** True when another screen of the app was already open before the current one. */
    public boolean isStarted() {
        return getActivityTracker().getActivities().size() > 1;
    }

    public boolean isNightMode() {
        return getCoreInitializer().getPreferences().getInt("night_mode", AppCompatDelegate.MODE_NIGHT_NO)
                == AppCompatDelegate.MODE_NIGHT_YES;
    }

    public void setNightMode(boolean night) {
        getCoreInitializer().setNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The warm (cream) page colours are used in day mode. */
    public boolean isThemeEnabled() {
        return !isNightMode();
    }

    /** Ads show only when the media config loaded and is switched on. */
    public boolean isMediaEnabled() {
        return MediaManager.getInstance().isEnabled();
    }

    public boolean isRatingPromptEnabled() {
        return true;
    }

    /** Clears the image caches (memory and disk). */
    public void clearCache() {
        getStorage();
        Fresco.getImagePipeline().clearCaches();
    }

    /** Leaves the app: finishes every activity and releases the core singletons. */
    public void exit() {
        initCore();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The user manager reads the saved login.
        UserManager.getInstance();
        // Keeps the wifi state that video autoplay reads (manifest receivers get no CONNECTIVITY_ACTION on API 24+).
        registerReceiver(new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reopens the splash after a long stay in the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppBackgroundObserver());
    }

    @Override
    public void onPreInit(@NonNull Context context) {
        // The image engine starts Fresco, which every image view needs before it inflates, on any first screen.
        getStorage();
        // The social channels' configs (the app's own keys are not in the tree: placeholders) and the manifest's
        // file provider, which QQ needs; the SDKs themselves start only on a login, share or payment.
        cn.quavatro.social.SocialManager.setFileProvider(context.getPackageName() + ".fileprovider");
        app.social.channel.QqChannel.setAppKey("YOUR_QQ_APP_ID");
        app.social.channel.WechatChannel.setAppKey("YOUR_WECHAT_APP_ID");
        app.social.channel.AlipayChannel.setAppKey("YOUR_ALIPAY_APP_ID");
        // The push platforms' keys (placeholders too), before PushManager's first use in onAgreed.
        PushManager.putPlatformConfig(PushManager.huaweiPlatformClass, "YOUR_HUAWEI_APP_ID", "YOUR_HUAWEI_APP_SECRET", null);
        PushManager.putPlatformConfig(PushManager.xiaomiPlatformClass, "YOUR_XIAOMI_APP_KEY", "YOUR_XIAOMI_APP_SECRET", null);
        PushManager.putPlatformConfig(PushManager.oppoPlatformClass, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", null);
        PushManager.putPlatformConfig(PushManager.vivoPlatformClass, "YOUR_VIVO_APP_KEY", "YOUR_VIVO_APP_SECRET", null);
        PushManager.putPlatformConfig(PushManager.meizuPlatformClass, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", null);
    }

    @Override
    public void onUmengReady(@NonNull Context context) {
    }

    @Override
    public void onCoreInit(@NonNull Context context, int level) {
        // Dropped with the other singletons; read again on next use.
        settings = null;
        UrlCommandDispatcher.reset();
    }

    @Override
    public void onSdkReady(@NonNull Context context) {
    }

    @Override
    public void onAgreed(@NonNull Context context) {
        // Ads and push start only after the user agreed.
        MediaManager.getInstance().init(context);
        PushManager.getInstance().init(context, new PushMessageListener());
    }
}
