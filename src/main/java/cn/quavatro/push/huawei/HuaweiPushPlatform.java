/*
 * Connects Huawei HMS Push to the IPlatform interface. register turns push on, and when that task
 * completes a TokenTask thread fetches an HCM token for the app id in the AGConnect config. The
 * token passes through onTokenResult, which caches it and forwards it to the caller. The cached
 * token is the state shared by the rest of the class: getToken, getCachedToken and the alias
 * methods report it, and setToken can replace it from outside. Topic calls go straight to
 * HmsMessaging.
 */
package cn.quavatro.push.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import app.AppContext;

import cn.quavatro.push.IPlatform;
import cn.quavatro.push.PushManager;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import log.Logger;

public class HuaweiPushPlatform implements IPlatform {

    /**
     * Written on the TokenTask thread and through setToken, and read by callers on other threads,
     * so volatile makes each write visible to them.
     */
    private volatile String token = null;

    @Override
    public String getPlatformName() {
        return "huawei";
    }

    public boolean isRegistrationRequired(Context context) {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public String getServicePackage(Context context, String s) {
        return "com.huawei.android.pushagent";
    }

    @Override
    public boolean init(Map<String, String> config) {
        // Only checks that the config has a non-empty "appkey" and stores nothing from it.
        return validateParams(config);
    }

    @Override
    public boolean hasTopic(String topic) {
        // getTopics returns a new empty list each time, so this is always false.
        return getTopics().contains(topic);
    }

    @Override
    public List<String> getTopics() {
        return new ArrayList<>();
    }

    public boolean validateParams(Map<String, String> map) {
        // A null map, or a missing or empty "appkey", fails.
        return map != null && !TextUtils.isEmpty(map.get("appkey"));
    }

    public void getCachedToken(long time, Callback callback) {
        if (callback != null) {
            // Reports success even when no token is held. The time argument is ignored here and in
            // getToken.
            callback.onResult(true, "", token);
        }
    }

    public void getToken(long time, Callback callback) {
        if (callback == null) {
            return;
        }
        // No fetch is made here: success means a non-empty token is already cached.
        callback.onResult(!TextUtils.isEmpty(token), null, token);
    }

    @Override
    public void release() {

    }

    @Override
    public void bindAlias(long userId, Callback callback) {
        // There is no SDK alias here. The token is reported as the alias, and the result fails
        // while no token is held.
        String id = token;
        if (callback != null) {
            callback.onResult(id != null, "", id);
        }
    }

    @Override
    public void unbindAlias(long userId, Callback callback) {
        // Like bindAlias, this reports the cached token and fails while none is held.
        String id = token;
        if (callback != null) {
            callback.onResult(id != null, "", id);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public String getChannelId(Context context, String rom) {
        return "huawei_push_channel";
    }

    @Override
    public boolean requestPermission(Context context) {
        return false;
    }

    @Override
    public void subscribeTopic(String topic, Callback callback) {
        // The callback runs when the HMS task completes and receives the topic as data, whatever
        // the result.
        HmsMessaging.getInstance(AppContext.getContext()).subscribe(topic).addOnCompleteListener(taskResult -> {
            if (callback != null) {
                callback.onResult(taskResult.isSuccessful(), null, topic);
            }
        });
    }

    @Override
    public void unsubscribeTopic(String topic, Callback callback) {
        HmsMessaging.getInstance(AppContext.getContext()).unsubscribe(topic).addOnCompleteListener(taskResult -> {
            if (callback != null) {
                callback.onResult(taskResult.isSuccessful(), null, topic);
            }
        });
    }


    @Override
    public void register(Context context, Callback callback) {
        // requestToken runs once turnOnPush completes, and taskResult is passed along without
        // being read.
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(taskResult -> requestToken(callback, taskResult));
    }


    private void requestToken(Callback callback, Task<Void> taskResult) {
        // Type 1 selects the HCM token fetch. It runs on its own thread because
        // HmsInstanceId.getToken blocks.
        new TokenTask(1, (success, message, data)->
            onTokenResult(callback, success, message, data)
        ).start();
    }


    private void onTokenResult(Callback callback, boolean success, String msg, Object data) {
        // Only a successful String result replaces the cache, so a failed fetch keeps the previous
        // token.
        if (success && data != null && data instanceof String) {
            token = (String) data;
        }
        if (callback != null) {
            callback.onResult(success, msg, data);
        }
    }

    public void setToken(String token) {
        this.token = token;
        // The delayed start is told true only for a non-empty token, so null or "" passes false.
        PushManager.getInstance().scheduleDelayedStart(!TextUtils.isEmpty(this.token));
    }

    // Type 1 fetches an HCM token; any other type reports failure.
    public static class TokenTask extends Thread {

        private final int type;
        /**
         * Cleared at the end of run so the finished thread no longer holds the caller's callback.
         */
        private Callback callback;

        public TokenTask(int type, Callback callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                if (type == 1) {
                    Context context = AppContext.getContext();
                    // The app id is read from the AGConnect services config under "client/app_id".
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (this.callback != null) {
                        // A null or empty token is reported as failure, with an empty message.
                        this.callback.onResult(!TextUtils.isEmpty(token), "", token);
                    }
                } else {
                    if (this.callback != null) {
                        this.callback.onResult(false,"", null);
                    }
                }
            } catch (ApiException e) {
                // Only ApiException is caught. Its localized message is logged and passed on as
                // the callback message.
                Logger.error("获取用户token失败", e.getLocalizedMessage(), e);
                if (this.callback != null) {
                    this.callback.onResult(false, e.getLocalizedMessage(), null);
                }
            }
            this.callback = null;
        }
    }
}
