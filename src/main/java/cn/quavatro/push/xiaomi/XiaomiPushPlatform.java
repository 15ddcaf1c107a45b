/*
 * Adapts the Xiaomi MiPush client to the IPlatform push interface. init stores the app key and
 * secret from a parameter map, and register passes them to MiPushClient, so init has to succeed
 * first. The topic, alias and account calls forward to MiPushClient using the application context
 * from AppContext. Every method that takes a callback reports success synchronously, right after
 * handing the request to the SDK, without waiting for the SDK's outcome.
 */
package cn.quavatro.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import cn.quavatro.push.IPlatform;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

import app.AppContext;

public class XiaomiPushPlatform implements IPlatform {

    /**
     * Set only by a successful init and read by register; both stay null until then.
     */
    public String appKey;
    public String appSecret;

    @Override
    public boolean init(Map<String, String> params) {
        // Rejects a null map, or a missing or empty "appkey" or "appsecret" (exact lowercase
        // keys); on rejection the fields keep their previous values.
        if (params == null || TextUtils.isEmpty(params.get("appkey")) || TextUtils.isEmpty(params.get("appsecret"))) return false;
        this.appKey = params.get("appkey");
        this.appSecret = params.get("appsecret");
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Reports the platform as usable unconditionally, with no device or SDK check.
        return true;
    }

    @Override
    public void register(Context context, Callback callback) {
        MiPushClient.registerPush(context, this.appKey, this.appSecret);
        // The registration just requested is reported as made, with no values.
        if(callback != null){
            callback.onResult(true, "", null);
        }
    }

    @Override
    public String getPlatformName() {
        return "xiaomi";
    }

    @Override
    public boolean hasTopic(String topic) {
        return getTopics().contains(topic);
    }

    @Override
    public List<String> getTopics() {
        return MiPushClient.getAllTopic(AppContext.getContext());
    }

    @Override
    public void subscribeTopic(String topic, Callback callback) {
        // The callback gets the topic back as its third argument whatever the SDK later does with
        // the request.
        MiPushClient.subscribe(AppContext.getContext(), topic, null);
        if(callback != null){
            callback.onResult(true, "", topic);
        }
    }

    @Override
    public void unsubscribeTopic(String topic, Callback callback) {
        MiPushClient.unsubscribe(AppContext.getContext(), topic, null);
        if(callback != null){
            callback.onResult(true, "", topic);
        }
    }

    @Override
    public void bindAlias(long userid, Callback callback) {
        // The same string is set as both alias and user account, e.g. userid 42 gives "user_42",
        // and that string is passed to the callback.
        MiPushClient.setAlias(AppContext.getContext(), "user_"+userid, null);
        MiPushClient.setUserAccount(AppContext.getContext(), "user_"+userid, null);
        if(callback != null){
            callback.onResult(true, "", "user_"+userid);
        }
    }

    @Override
    public void unbindAlias(long userid, Callback callback) {
        // Removes exactly the "user_" + userid string that bindAlias set, as both alias and
        // account.
        MiPushClient.unsetAlias(AppContext.getContext(), "user_"+userid, null);
        MiPushClient.unsetUserAccount(AppContext.getContext(), "user_"+userid, null);
        if(callback != null){
            callback.onResult(true, "", "user_"+userid);
        }
    }

    @Override
    public String getChannelId(Context context, String channelName){
        // channelName is ignored; e.g. package "com.example.app" gives
        // "mipush_com.example.app_default".
        return "mipush_"+context.getPackageName()+"_default";
    }

    /**
     * 判断是否需要主动请求通知权限
     * @param context
     * @return
     */
    @Override
    public boolean requestPermission(Context context) {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void onStart() {
        // Subscribes to the topic "xiaomi", the same string getPlatformName returns.
        MiPushClient.subscribe(AppContext.getContext(), "xiaomi", null);
    }
}
