// Stand-in for the Xiaomi push SDK client, which is not served: registration does nothing; topics are only kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {

    private static final List<String> topics = new ArrayList<>();

    /** Register: nothing to register with. */
    public static void registerPush(Context context, String appKey, String appSecret) {
    }

    /** All subscribed topics. */
    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }

    /** Subscribe to a topic. */
    public static synchronized void subscribe(Context context, String topic, String category) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }

    /** Unsubscribe from a topic. */
    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    /** Set an alias. */
    public static void setAlias(Context context, String alias, String category) {
    }

    /** Unset an alias. */
    public static void unsetAlias(Context context, String alias, String category) {
    }

    /** Set a user account. */
    public static void setUserAccount(Context context, String account, String category) {
    }

    /** Unset a user account. */
    public static void unsetUserAccount(Context context, String account, String category) {
    }
}
