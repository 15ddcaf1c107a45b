/*
 * Wraps the HeyTap push SDK as an IPlatform. init needs a non-empty appkey and appsecret and takes
 * supported from the SDK. register gives the SDK a one-shot PushCallback whose result goes to
 * onRegisterCallback, which stores the registration id, subscribes the "oppo" topic and then
 * installs the long-lived pushCallback. Topics live only in an in-memory list; each add or remove
 * is reported to the server with the registration id, so no report is sent before registration
 * succeeds.
 */
package cn.quavatro.push.oppo;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.push.IPlatform;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import app.rx.BaseObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.AppContext;

import network.ApiClient;

import app.api.ApiService;

import io.reactivex.schedulers.Schedulers;

public class OppoPushPlatform implements IPlatform {
    public String registrationId;
    public boolean supported;
    /**
     * Held in memory only: it is lost when the process restarts and is never read back from the
     * SDK.
     */
    public final List<String> topics=new ArrayList<>();
    public String appId;
    public String appSecret;
    /**
     * Installed as the SDK's push callback after registration. Its callback is null, so later SDK
     * events are absorbed without being forwarded.
     */
    public final PushCallback pushCallback = new PushCallback(null);
    /**
     * Adapts SDK results to IPlatform.Callback. Every handler clears callback, so one wrapper
     * forwards at most one result.
     */
    public static class PushCallback implements ICallBackResultService {
        public IPlatform.Callback callback;
        public PushCallback(IPlatform.Callback callback) {
            this.callback = callback;
        }
        @Override
        public void onRegister(int code, String registerId, String packageName, String miniPackageName) {

            if (this.callback != null) {
                // Only code 0 counts as success. registerId is passed as args and becomes registrationId in
                // onRegisterCallback.
                this.callback.onResult(code == 0, "", registerId);
            }
            this.callback = null;
        }
        @Override
        public void onUnRegister(int code, String packageName, String miniPackageName) {
            if (this.callback != null) {
                this.callback.onResult(code == 0, "", "");
            }
            this.callback = null;
        }
        @Override
        public void onGetPushStatus(int code, int status) {
            this.callback = null;
        }
        @Override
        public void onGetNotificationStatus(int code, int status) {
            this.callback = null;
        }
        @Override
        public void onSetPushTime(int code, String pushTime) {
            this.callback = null;
        }

        /**
         * Failures pass the integer code as args, so a receiver must not assume a String.
         */
        @Override
        public void onError(int code, String message, String packageName, String miniPackageName) {
            if (this.callback != null) {
                this.callback.onResult(false, message, code);
            }
            this.callback = null;
        }
    }

    @Override
    public void release() {

    }
    @Override
    public List<String> getTopics() {
        if (supported) {
            return topics;
        }
        return new ArrayList<>();
    }
    @Override
    public boolean isAvailable() {
        return supported;
    }
    @Override
    public void bindAlias(long userId, IPlatform.Callback callback) {
        String id = registrationId;
        if (callback != null) {
            callback.onResult(id != null, "", id);
        }
    }
    @Override
    public void onStart() {

    }
    @Override
    public void unbindAlias(long userId, IPlatform.Callback callback) {
        String id = registrationId;
        if (callback != null) {
            callback.onResult(id != null, "", id);
        }
    }
    @Override
    public String getPlatformName() {
        return "oppo";
    }
    @Override
    public void unsubscribeTopic(String topic, IPlatform.Callback callback) {
        // Removing an unknown topic still reports success; only an actual removal is sent to the
        // server.
        if (supported) {
            if (topics.contains(topic)) {
                topics.remove(topic);
                reportTopicTag("unsububscribe_tag", topic);
            }
            if (callback != null) {
                callback.onResult(true, "", topic);
            }
        } else if (callback != null) {
            callback.onResult(false, "", topic);
        }
    }
    @Override
    public void register(Context context, IPlatform.Callback callback) {
        if (supported) {
            HeytapPushManager.register(context, appId, appSecret, new PushCallback((status, message, args) -> onRegisterCallback(callback, status, message, args)));
        } else if (callback != null) {
            callback.onResult(false, null, null);
        }
    }
    @Override
    public String getChannelId(Context context, String rom) {
        return "oppo_push_channel";
    }
    @Override
    public boolean init(Map<String, String> config) {
        // When a key is missing, supported is left as it was (false on a new instance), so init
        // returns false without touching the SDK.
        if (config != null && !TextUtils.isEmpty(config.get("appkey")) && !TextUtils.isEmpty(config.get("appsecret"))) {
            HeytapPushManager.init(AppContext.getContext(), BaseApplication.getInstance().isDebug());
            supported = HeytapPushManager.isSupportPush(AppContext.getContext());
            appId = config.get("appkey");
            appSecret = config.get("appsecret");
        }
        return supported;
    }
    @Override
    public boolean requestPermission(Context context) {
        // Returns true whatever the SDK request does.
        HeytapPushManager.requestNotificationPermission();
        return true;
    }
    @Override
    public boolean hasTopic(String topic) {
        List<String> tags = getTopics();
        return tags.contains(topic);
    }
    @Override
    public void subscribeTopic(String topic, IPlatform.Callback callback) {
        // A topic already in the list is not added or reported again, but the callback still gets
        // success.
        if (supported) {
            if (!topics.contains(topic)) {
                topics.add(topic);
                reportTopicTag("sububscribe_tag", topic);
            }
            if (callback != null) {
                callback.onResult(true, "", topic);
            }
        } else if (callback != null) {
            callback.onResult(false, "", topic);
        }
    }

    public final void onRegisterCallback(IPlatform.Callback callback, boolean status, String message, Object args) {
        // A non-String args clears the id. The "oppo" topic is subscribed before the caller is
        // notified, so its server report can already use the new id.
        registrationId = args instanceof String ? (String) args : null;
        if (status) {
            subscribeTopic("oppo", null);
        }
        if (callback != null) {
            callback.onResult(status, message, args);
        }
        // Replaces the SDK callback so the one-shot registration wrapper gets no further events.
        HeytapPushManager.setPushCallback(pushCallback);
    }

    public final void reportTopicTag(String action, String tag) {
        // Skipped without notice while there is no registration id.
        if (!TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(action)) {
            ApiClient.createService(ApiService.class)
                    .updatePushTag(action, "oppo", registrationId, tag, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver());
        }
    }
}
