// Stand-in for the Xiaomi push SDK client (under the scrambled name the app calls), which is not served: registration does nothing; topics are only kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private static final List<String> topics = new ArrayList<>();

    /** Register: nothing to register with. */
    public static void Q(Context context, String appKey, String appSecret) {
    }

    /** All subscribed topics. */
    public static synchronized List<String> z(Context context) {
        return new ArrayList<>(topics);
    }

    /** Subscribe to a topic. */
    public static synchronized void u0(Context context, String topic, String category) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }

    /** Unsubscribe from a topic. */
    public static synchronized void G0(Context context, String topic, String category) {
        topics.remove(topic);
    }

    /** Set an alias. */
    public static void m0(Context context, String alias, String category) {
    }

    /** Unset an alias. */
    public static void E0(Context context, String alias, String category) {
    }

    /** Set a user account. */
    public static void q0(Context context, String account, String category) {
    }

    /** Unset a user account. */
    public static void F0(Context context, String account, String category) {
    }
}
