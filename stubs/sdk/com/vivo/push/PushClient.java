// Stand-in for the vivo push SDK, which is not served: on a vivo phone it reports push as supported, answers every request with success (on the main thread) and keeps the topics set; elsewhere push is unsupported and every request fails.
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushClient {

    /** Result codes: 0 is success; UNSUPPORTED is neither success nor 1002 (try again). */
    private static final int SUCCESS = 0;
    private static final int UNSUPPORTED = 1;

    private static PushClient instance;

    private final List<String> topics = new ArrayList<>();

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    public boolean isSupport() {
        return (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT).contains("vivo");
    }

    public synchronized List<String> getTopics() {
        return new ArrayList<>(topics);
    }

    private void answer(IPushActionListener listener) {
        int state = isSupport() ? SUCCESS : UNSUPPORTED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(state));
    }

    public void turnOnPush(IPushActionListener listener) {
        answer(listener);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        answer(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        answer(listener);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        synchronized (this) {
            if (isSupport() && !topics.contains(topic)) {
                topics.add(topic);
            }
        }
        answer(listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        synchronized (this) {
            topics.remove(topic);
        }
        answer(listener);
    }
}
