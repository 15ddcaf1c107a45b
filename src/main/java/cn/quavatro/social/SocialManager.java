/*
 * Keeps one SocialHandler per handler class, creating, caching and dispatching to them. The static
 * configs map holds parameter maps keyed by handler class name, or "common", as set through
 * setConfig. getHandler finds a handler by class name and, when asked to create, instantiates the
 * class by reflection and keeps it only if its init accepts that config. login, send and share
 * check their input, resolve the handler, report CODE_START and then delegate. The singleton is
 * built lazily with double-checked locking, and reset releases every handler before dropping it.
 */
package cn.quavatro.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.share.content.ShareData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.AppContext;

import cn.quavatro.core.R;

/**
 * 社交分享管理类
 * 每个Handler处理一种中间件 如QQ/微信等
 * 每种中间件处理各自不同平台(QQ/Qzone)、多种形式（图文/纯文字等）
 */
public class SocialManager {

    /** 各个分享平台的配置参数 */
    public static final Map<String, Map<String, String>> configs = new HashMap<>();

    /**
     * volatile is what makes the double-checked locking in getInstance work, since another thread
     * must not see a half-built manager.
     */
    public static volatile SocialManager instance;

    /**
     * 重置
     */
    public static void reset(){
        // configs is static and survives a reset, so the next getInstance builds a new manager
        // whose handlers are recreated from the same configs.
        if (instance != null){
            instance.release();
            instance = null;
        }
    }

    /**
     * 初始化一个Handler实例
     * @param name
     * @param <T>
     * @return
     */
    public static <T extends SocialHandler> T get(Class<? extends T> name){
        // Same as get(name, true): the handler is created from its config if it is not cached yet.
        return get(name, true);
    }

    /**
     * 获取一个Handler实例
     * @param name
     * @param create 不存在时是否创建
     * @param <T>
     * @return
     */
    public static <T extends SocialHandler> T get(Class<? extends T> name, boolean create){
        // Goes through the singleton, creating the manager itself if needed.
        return getInstance().getHandler(name, create);
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static SocialManager getInstance(){
        if (instance == null){
            synchronized (SocialManager.class){
                if (instance == null){
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by fully qualified class name. Only handlers whose init succeeded are stored here.
     */
    public final Map<String, SocialHandler> handlers = new HashMap<>();

    /**
     * 登录授权
     * @param type
     * @return
     */
    public void login(Activity activity, Class<? extends SocialHandler> type, Callback callback)
    {
        // Checks in order: a null activity or type gives the params error (a literal English text
        // when there is no activity to read resources from); a missing or failed handler gives the
        // config error; a disabled handler gives "login not supported". Only then is CODE_START
        // sent and login delegated. A null callback is allowed throughout.
        if (activity == null || type == null){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity != null ? activity.getString(R.string.social_message_params_error) : "Incomplete parameter", null);
            }
            return;
        }

        SocialHandler handler = getHandler(type, true);
        if(handler == null){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity.getString(R.string.social_message_config_error), null);
            }
            return;
        }
        if(handler.isEnabled() == false){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity.getString(R.string.social_message_login_not_support), null);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(Callback.CODE_START, null, null);
        }
        handler.login(activity, callback);
    }

    /**
     * 获取文件访问时的临时授权的Provider authorities字符串
     * @return
     */
    public static String getFileProvider()
    {
        // Returns null when no "common" config was set or it has no "fileProvider" entry.
        Map<String, String > map = configs.get("common");
        return map == null ? null : map.get("fileProvider");
    }

    /**
     * 登出
     * @param type
     */
    public void logout(Context context, Class<? extends SocialHandler> type){
        // Returns silently on null input or when no handler can be built. Because create is true,
        // a handler may be instantiated just to be logged out.
        if (context == null || type == null) return;
        SocialHandler handler = getHandler(type, true);
        if(handler == null) return;
        handler.logout(context);
    }

    /**
     * 由分享界面处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every cached handler receives every result, so each must filter by requestCode itself;
        // handlers not yet created receive nothing.
        Collection<SocialHandler> values = handlers.values();
        for (SocialHandler s : values)
        {
            s.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发送内容
     * @param type  发送处理器
     * @param params 实际发送的内容参数
     * @param callback
     * @return
     */
    public void send(Activity activity, Class<? extends SocialHandler> type, Map<String, String> params, Callback callback)
    {
        // Besides non-null arguments, send needs at least one entry in params.
        if (activity == null || type == null || params == null || params.size() < 1){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity != null ? activity.getString(R.string.social_message_params_error) : "Incomplete parameter", null);
            }
            return;
        }

        SocialHandler handler = getHandler(type, true);
        if(handler == null){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity.getString(R.string.social_message_config_error), null);
            }
            return;
        }
        // The base isShareSupported refuses everything, so only handlers that override it can
        // send.
        if(handler.isShareSupported(params) == false){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity.getString(R.string.social_message_share_not_support), null);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(Callback.CODE_START, null, null);
        }
        handler.doSend(activity, params, callback);
    }

    /**
     * 分享内容
     * @param activity
     * @param type          分享处理器
     * @param shareFormat   平台和内容类型标识，如：qq、qzone_image等
     * @param data
     * @param callback
     */
    public void share(Activity activity, Class<? extends SocialHandler> type, String shareFormat, ShareData data, Callback callback)
    {
        // An invalid ShareData is rejected here with the params error, before any handler is
        // created.
        if (activity == null || type == null || data == null || !data.isValid()){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity != null ? activity.getString(R.string.social_message_params_error) : "Incomplete parameter", null);
            }
            return;
        }

        SocialHandler handler = getHandler(type, true);
        if(handler == null){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity.getString(R.string.social_message_config_error), null);
            }
            return;
        }
        // A format the handler does not accept gives "share not supported" rather than the params
        // error.
        if(handler.checkParams(shareFormat, data) == false){
            if (callback != null) {
                callback.onResult(Callback.CODE_ERROR, activity.getString(R.string.social_message_share_not_support), null);
            }
            return;
        }
        if (callback != null) {
            callback.onResult(Callback.CODE_START, null, null);
        }
        // The final result comes later from the handler's asynchronous share, after the CODE_START
        // sent above.
        handler.share(activity, shareFormat, data, callback);
    }

    /**
     * 释放所有资源
     */
    public void release()
    {
        // Each handler is released and then dropped, so a later getHandler with create set
        // rebuilds it from configs.
        Collection<SocialHandler> values = handlers.values();
        for (SocialHandler s : values)
        {
            s.release();
        }
        handlers.clear();
    }

    /**
     * 设置授权配置
     * @param config
     */
    public static void setConfig(Class<? extends SocialHandler> name, Map<String, String> config)
    {
        // A null class stores under "common", and a null config removes the entry. Handlers
        // already created copied their config at init and do not see the change until they are
        // rebuilt.
        String key = name == null ? "common" : name.getName();
        if (config == null)
        {
            configs.remove(key);
        }
        else
        {
            configs.put(key, config);
        }
    }

    /**
     * 设置文件访问时的临时授权的Provider authorities字符串
     * @param fileProvider
     */
    public static void setFileProvider(String fileProvider)
    {
        // Writes into whichever map is stored under "common", creating one if there is none, so a
        // map passed to setConfig(null, map) is changed in place.
        Map<String, String > map = configs.get("common");
        if (map == null) {
            map = new HashMap<String, String>();
            configs.put("common", map);
        }
        map.put("fileProvider", fileProvider);
    }


    /**
     * 获取一个Handler实例
     * @param type
     * @param create 不存在时是否根据配置创建并添加到列表
     * @param <T>
     * @return
     */
    public final <T extends SocialHandler> T getHandler(Class<? extends T> type, boolean create){
        // Resolution: a null type gives null; a cached handler is returned whatever create says.
        // When create is false and nothing is cached, the result is null. With no or an empty
        // config, null is returned without instantiating. Otherwise the class needs a usable
        // no-argument constructor. An exception or a false init gives null and nothing is cached,
        // so the next call tries again.
        if (type == null) return null;
        String name = type.getName();
        T sh = (T) handlers.get(name);
        if (!create || sh != null) return sh;
        Context context = AppContext.getContext();
        Map<String, String> map = configs.get(name);
        //配置参数无效
        if (map == null || map.size() < 1) return null;
        try
        {
            sh = type.newInstance();
            if (sh.init(context, map)){
                handlers.put(name, sh);
            }
            else{
                sh = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sh = null;
        }
        return sh;
    }

    /**
     * 结果回调
     */
    public static interface Callback{

        /**
         * Callbacks see CODE_START before a handler is invoked and CODE_ERROR for any rejection;
         * nothing in this class sends CODE_SUCCESS, which is left to the handlers.
         */
        int CODE_ERROR = -1;

        /**
         * 开始
         */
        int CODE_START = 1;

        /**
         * 结果
         */
        int CODE_SUCCESS = 2;

        /**
         * 回调结果
         * @param status -1 出错
         * @param message 不为空则为错误信息 或提示内容
         * @param params 参数
         */
        void onResult(int status, String message, Map<String, String> params);
    }
}
