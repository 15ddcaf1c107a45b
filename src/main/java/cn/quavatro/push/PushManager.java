/*
 * Picks one vendor push backend for the device and drives its lifecycle. getInstance runs the
 * private constructor, which checks the ROM and builds a backend by class name through
 * createPlatform. createPlatform passes in the config stored under that class name, so
 * putPlatformConfig must run before the first getInstance. init registers with the backend; a
 * successful registration sets started and, 1800 ms later on the main-looper handler, runs
 * startPush. startPush subscribes to EventBus login events, binds the logged-in user and notifies
 * the listener. Arriving messages are forwarded to the IPushMessage listener by the dispatch
 * methods.
 */
package cn.quavatro.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cn.quavatro.core.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.rx.BaseObserver;

import log.Logger;

import io.reactivex.schedulers.Schedulers;

import network.ApiClient;

import app.platform.RomChecker;

import app.user.UserManager;

import app.user2.UserTokenValue;

import app.api.ApiService;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    public static PushManager instance;
    /**
     * These fully qualified names are loaded with Class.forName, and they are also the keys
     * createPlatform uses to look up platformConfigs.
     */
    public static String huaweiPlatformClass = "cn.quavatro.push.huawei.HuaweiPushPlatform";
    public static String xiaomiPlatformClass = "cn.quavatro.push.xiaomi.XiaomiPushPlatform";
    public static String oppoPlatformClass = "cn.quavatro.push.oppo.OppoPushPlatform";
    public static String vivoPlatformClass = "cn.quavatro.push.vivo.VivoPushPlatform";
    public static String meizuPlatformClass = "cn.quavatro.push.meizu.MeizuPushPlatform";
    /**
     * Main-looper handler that turns the delayed MSG_START into startPush on the current
     * singleton; VivoPushPlatform also posts its topic retries here.
     */
    public static class PushHandler extends Handler {
        public static final int MSG_START = 1;
        public PushHandler() {
            super(Looper.getMainLooper());
        }
        @Override
        public void handleMessage(@NonNull Message message) {
            if(message.what == MSG_START){
                startInstance(PushManager.getInstance());
            }
        }
    }
    public static void startInstance(PushManager instance){
        instance.startPush();
    }
    public PushHandler handler;
    public IPushMessage messageListener;
    public IPlatform platform;
    public boolean started = false;

    /**
     * Keyed by the name given to putPlatformConfig, but createPlatform looks entries up by
     * platform class name, so callers must use the class-name constants as keys.
     */
    public final static Map<String,Map<String,String>> platformConfigs=new HashMap<>();
    /**
     * The given map is changed in place: appkey and appsecret are put into it, even when they are
     * null, before it is stored. An empty or null name stores nothing.
     */
    public static void putPlatformConfig(String name, String appKey, String appSecret, Map<String, String> config){
      if (TextUtils.isEmpty(name)) {
          return;
      }
        if (config == null) {
            config=new HashMap<>();
        }
        config.put("appkey",appKey);
        config.put("appsecret",appSecret);
        platformConfigs.put(name,config);
    }
    public static Map<String,String> getPlatformConfig(String name){
        if ( TextUtils.isEmpty(name)) {
            return null;
        }
        return platformConfigs.get(name);
    }
    /**
     * After this, the next getInstance builds a new manager and runs ROM detection and platform
     * creation again.
     */
    public static void destroy() {
        if (instance != null) {
            instance.releaseResources();
            instance = null;
        }
    }
    /**
     * The ROM check chooses the first candidate; any other ROM, Meizu included, tries the Xiaomi
     * backend first. If that candidate fails (class absent, init false or unavailable), every
     * class is tried in fixed order, and platform stays null when none succeeds.
     */
    private PushManager() {
        RomChecker romChecker = new RomChecker();
        if (romChecker.isHuawei()) {
            platform = createPlatform(huaweiPlatformClass);
        } else if (romChecker.isOppo()) {
            platform = createPlatform(oppoPlatformClass);
        } else if (romChecker.isVivo()) {
            platform = createPlatform(vivoPlatformClass);
        } else if (romChecker.isXiaomi()) {
            platform = createPlatform(xiaomiPlatformClass);
        } else {
            platform = createPlatform(xiaomiPlatformClass);
        }
        if (platform == null) {
            String[] platformClassNames = new String[]{huaweiPlatformClass, oppoPlatformClass, vivoPlatformClass, meizuPlatformClass, xiaomiPlatformClass};
            for (String className : platformClassNames) {
                platform = createPlatform(className);
                if (platform != null) {
                    break;
                }
            }
        }
    }
    /**
     * Lazily creates the singleton without any locking.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }
    /**
     * Falls back to a package-based default when there is no context or platform, or when the
     * platform returns an empty id; e.g. package com.example.app gives
     * mipush_com.example.app_default.
     */
    public String getChannelId(Context context, String rom){
        String id = null;
        if (context != null && platform != null) {
            id = platform.getChannelId(context, rom);
        }
        if (TextUtils.isEmpty(id)) {
            id = "mipush_" + BaseApplication.getInstance().getPackageName() + "_default";
        }
        return id;
    }
    public PushHandler getHandler() {
        if (handler == null) {
            handler = new PushHandler();
        }
        return handler;
    }
    /**
     * Only a successful registration counts. Removing any pending MSG_START first means repeated
     * successes produce one startPush, 1800 ms after the last. Setting started here also stops
     * init from registering again.
     */
    public void scheduleDelayedStart(boolean success) {
        if (success) {
            started = true;
            getHandler().removeMessages(PushHandler.MSG_START);
            getHandler().sendEmptyMessageDelayed(PushHandler.MSG_START, 1800);
        }
    }

    public IPlatform getPlatform() {
        return platform;
    }
    public void init(Context context, IPushMessage msgListener) {
        // Registration happens only while started is false and only with an available platform;
        // msgListener is stored only when this guard passes.
        if (context != null && platform != null && !started && platform.isAvailable()) {
            messageListener = msgListener;
            platform.register(context, this::onRegisterResult);
        }
    }
    public final void onRegisterResult(boolean status, String message, Object args) {
        scheduleDelayedStart(status);
    }
    /**
     * args must be the String alias produced by bindAlias. A non-String value fails the cast.
     */
    public final void onUserBindResult(boolean status, String message, Object args) {
        // A failed bind returns before the cast, so only successful aliases reach the server call,
        // which records the alias under the platform name.
        if (!status) {
            return;
        }
        ApiClient.createService(ApiService.class)
                .registerPushDevice(1, platform.getPlatformName(), (String) args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver());
    }
    public void dispatchMessage(Context context, String title, String content, Map<String, String> params) {
        if (messageListener != null) {
            messageListener.onMessage(context, title, content, params);
        }
    }
    /**
     * Unregisters from EventBus, releases the backend and drops every pending message and posted
     * retry. handler is nulled so that getHandler later builds a fresh one.
     */
    public final void releaseResources() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (platform != null) {
            platform.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
    /**
     * Receives UserTokenValue events once startPush has registered this object with EventBus, and
     * ignores them until started. STATUS_OK binds the key as an alias and reports it through
     * onUserBindResult; any other status unbinds without a callback and asks the server to drop
     * the user.
     */
    @Subscribe
    public void onRegistUserPushStatus(UserTokenValue value) {
        if (value != null && started && platform != null) {
            if (value.getStatus() == UserTokenValue.STATUS_OK) {
                platform.bindAlias(value.getKey(), this::onUserBindResult);
            } else {
                platform.unbindAlias(value.getKey(), null);
                ApiClient.createService(ApiService.class)
                        .unregisterPushUser(1, value.getKey())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver());
            }
        }
    }
    /**
     * Runs on the main looper from MSG_START. EventBus registration comes first so later login
     * changes arrive. The logged-in user is then bound at once by passing a built event through
     * onRegistUserPushStatus, which needs started to be true already.
     */
    public final void startPush() {
        started = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (UserManager.getInstance().isLoggedIn()) {
            onRegistUserPushStatus(new UserTokenValue(UserManager.getInstance().getUid(), UserManager.getInstance().getToken()));
        }
        if (platform != null) {
            platform.onStart();
        }
        if (messageListener != null) {
            messageListener.onPushStarted();
        }
    }
    /**
     * Returns a backend only if its class is present, init succeeds with the config stored under
     * this class name, and isAvailable is true. A backend that initialises but is unavailable is
     * released before null is returned.
     */
    public final IPlatform createPlatform(String platformName) {
        IPlatform platform = null;
        try {
            Class<?> clazz = Class.forName(platformName);
            platform = (IPlatform) clazz.newInstance();
            Map<String,String> config=platformConfigs.get(platformName);
            if (platform.init(config)) {
                if (platform.isAvailable()) {
                    Logger.info("推送服务", "初始化推送服务", platformName);
                    return platform;
                } else {
                    platform.release();
                }
            }
        } catch (ClassNotFoundException cnf) {
            // platform module is not bundled in this build
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener is notified first. A non-empty "report" value is then sent to the server on an
     * io thread, whether or not a listener exists.
     */
    public void dispatchArrived(Context context, Map<String, String> params) {
        if (messageListener != null) {
            messageListener.onMessageArrived(context, params);
        }
        //上报推送消息
        if (params != null && params.containsKey("report") && !TextUtils.isEmpty(params.get("report"))) {
            ApiClient.createService(ApiService.class).reportPush(params.get("report"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseObserver());
        }
    }
    public boolean requestPermission(Context context) {
        if (context != null && platform != null) {
            return platform.requestPermission(context);
        }
        return false;
    }
    /**
     * Topic calls are dropped without invoking the callback while started is false or when the
     * topic is empty.
     */
    public void subscribeTopic(String topic) {
        subscribeTopicWithCallback(topic, null);
    }
    public void subscribeTopicWithCallback(String topic, IPlatform.Callback callback) {
        if (started && platform != null && !TextUtils.isEmpty(topic)) {
            platform.subscribeTopic(topic, callback);
        }
    }
    public void unsubscribeTopic(String topic) {
        unsubscribeTopicWithCallback(topic, null);
    }
    public void unsubscribeTopicWithCallback(String topic, IPlatform.Callback callback) {
        if (started && platform != null && !TextUtils.isEmpty(topic)) {
            platform.unsubscribeTopic(topic, callback);
        }
    }
}
