/*
 * The contract each vendor push backend implements. PushManager creates a backend by reflection,
 * calls init, checks isAvailable, then drives registration, aliases and topics through it. Results
 * arrive through Callback, whose args may be a String id, alias or topic, or an Integer error
 * code.
 */
package cn.quavatro.push;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface IPlatform {
    interface Callback {
        void onResult(boolean status, String message, Object args);
    }

    void release();

    List<String> getTopics();

    boolean isAvailable();

    void bindAlias(long userId, IPlatform.Callback callback);

    void onStart();

    void unbindAlias(long userId, IPlatform.Callback callback);

    String getPlatformName();

    void unsubscribeTopic(String topic, IPlatform.Callback callback);

    void register(Context context, IPlatform.Callback registerCallback);

    String getChannelId(Context context, String tag);

    boolean init(Map<String, String> config);

    boolean requestPermission(Context context);

    boolean hasTopic(String topic);

    void subscribeTopic(String topic, IPlatform.Callback callback);
}
