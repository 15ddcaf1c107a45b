/*
 * Wraps the vivo PushClient SDK as an IPlatform. init ignores the config, accepts the privacy
 * statement and takes available from isSupport. register turns push on, tries once more if the
 * first result is non-zero, and subscribes the "vivo" topic on success. A topic change that
 * returns 1002 is sent again after 2001 ms through PushManager. The resend passes PushManager's
 * started and empty-topic checks again and repeats for as long as 1002 comes back.
 */
package cn.quavatro.push.vivo;

import android.content.Context;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.push.IPlatform;
import cn.quavatro.push.PushManager;

import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.AppContext;

public class VivoPushPlatform implements IPlatform {

    /**
     * Set only by init; each SDK call below is skipped while it is false.
     */
    public boolean available;
    @Override
    public void release() {

    }

    @Override
    public List<String> getTopics() {
        // Topics are read from the SDK on every call rather than kept locally.
        if (available) {
            List<String> topics = PushClient.getInstance(AppContext.getContext()).getTopics();
            return topics;
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isAvailable() {
        return this.available;
    }

    @Override
    public void bindAlias(long userId, IPlatform.Callback callback) {
        // The alias is "user_" plus the id, e.g. 42 becomes "user_42"; this String is what
        // PushManager.onUserBindResult sends to the server.
        if (available) {
            PushClient.getInstance(AppContext.getContext()).bindAlias("user_" + userId, r -> onBindAliasResult(callback, userId, r));
        } else if (callback != null) {
            callback.onResult(true, "", "user_" + userId);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void unbindAlias(long userId, IPlatform.Callback callback) {
        if (available) {
            PushClient.getInstance(AppContext.getContext()).unBindAlias("user_" + userId, r -> onUnbindAliasResult(callback, userId, r));
        } else if (callback != null) {
            callback.onResult(false, "", "user_" + userId);
        }
    }

    @Override
    public String getPlatformName() {
        return "vivo";
    }

    @Override
    public void unsubscribeTopic(String topic, IPlatform.Callback callback) {
        if (available) {
            PushClient.getInstance(AppContext.getContext()).delTopic(topic, result -> onDelTopicResult(topic, callback, result));
        } else if (callback != null) {
            callback.onResult(false, "", topic);
        }
    }

    @Override
    public void register(Context context, IPlatform.Callback callback) {
        if (available) {
            PushClient.getInstance(context).turnOnPush(r -> onTurnOnPushResult(context, callback, r));
        } else if (callback != null) {
            callback.onResult(false, null, null);
        }
    }

    @Override
    public String getChannelId(Context context, String rom) {
        return "vivo_push_channel";
    }

    @Override
    public boolean init(Map<String, String> config) {
        // A VivoPushException from initialize marks the backend unavailable, so createPlatform
        // returns null for it.
        PushClient client = PushClient.getInstance(BaseApplication.getInstance().getApplicationContext());
        try {
            client.initialize(new PushConfig.Builder().agreePrivacyStatement(true).build());
            available = client.isSupport();
        } catch (VivoPushException e) {
            e.printStackTrace();
            available = false;
        }
        return available;
    }

    @Override
    public boolean requestPermission(Context context) {
        return false;
    }

    @Override
    public boolean hasTopic(String topic) {
        return getTopics().contains(topic);
    }

    @Override
    public void subscribeTopic(String topic, IPlatform.Callback callback) {
        if (available) {
            PushClient.getInstance(AppContext.getContext()).setTopic(topic, result -> onSetTopicResult(topic, callback, result));
        } else if (callback != null) {
            callback.onResult(false, "", topic);
        }
    }

    /**
     * Goes through the PushManager singleton rather than this instance, so the retry reaches
     * whatever platform the manager holds at that time.
     */
    public static void retrySetTopic(String topic, IPlatform.Callback callback) {
        PushManager.getInstance().subscribeTopicWithCallback(topic, callback);
    }

    /**
     * Receives the result of the second turnOnPush attempt and handles it like a first-time
     * success, with 0 meaning success.
     */
    public final void onSetTopicAgain(IPlatform.Callback callback, int result) {
        if (result == 0) {
            subscribeTopic("vivo", null);
        }
        if (callback != null) {
            callback.onResult(result == 0, "", null);
        }
    }

    public static void retryUnsubscribeTopic(String topic, IPlatform.Callback callback) {
        PushManager.getInstance().unsubscribeTopicWithCallback(topic, callback);
    }

    /**
     * Any code other than 1002 is final: 0 reports success and anything else failure. During
     * retries the callback is held until a final code arrives.
     */
    public static void onSetTopicResult(String topic, IPlatform.Callback callback, int result) {
        if (result == 1002) {
            PushManager.getInstance().getHandler().postDelayed(() -> retrySetTopic(topic, callback), 2001);
        } else if (callback != null) {
            callback.onResult(result == 0, "", topic);
        }
    }

    public static void onDelTopicResult(String topic, IPlatform.Callback callback, int result) {
        if (result == 1002) {
            PushManager.getInstance().getHandler().postDelayed(() -> retryUnsubscribeTopic(topic, callback), 2001);
        } else if (callback != null) {
            callback.onResult(result == 0, "", topic);
        }
    }

    public static void onBindAliasResult(IPlatform.Callback callback, long userId, int r) {
        if (callback != null) {
            callback.onResult(r == 0, "", "user_" + userId);
        }
    }

    public static void onUnbindAliasResult(IPlatform.Callback callback, long userId, int r) {
        if (callback != null) {
            callback.onResult(r == 0, "", "user_" + userId);
        }
    }

    /**
     * A failed first attempt triggers one more turnOnPush whose result goes to onSetTopicAgain, so
     * the caller hears only the second outcome. On success the "vivo" topic is subscribed before
     * the callback runs.
     */
    public final void onTurnOnPushResult(Context context, IPlatform.Callback callback, int r) {
        if (r != 0) {
            PushClient.getInstance(context).turnOnPush(result -> onSetTopicAgain(callback, result));
        } else {
            if (r == 0) {
                subscribeTopic("vivo", null);
            }
            if (callback != null) {
                callback.onResult(r == 0, "", null);
            }
        }
    }
}
