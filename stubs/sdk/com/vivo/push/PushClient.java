// Stand-in for the vivo push SDK, which is not served: it reports push as unsupported, holds no topics and answers every request with a failure code.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;

public class PushClient {

    /** Result code of every request: not 0 (success) and not 1002 (try again). */
    private static final int UNSUPPORTED = 1;

    public interface ActionListener {
        void onResult(int state);
    }

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    public boolean isSupport() {
        return false;
    }

    public List<String> getTopics() {
        return new ArrayList<>();
    }

    public void turnOnPush(ActionListener listener) {
        listener.onResult(UNSUPPORTED);
    }

    public void bindAlias(String alias, ActionListener listener) {
        listener.onResult(UNSUPPORTED);
    }

    public void unBindAlias(String alias, ActionListener listener) {
        listener.onResult(UNSUPPORTED);
    }

    public void setTopic(String topic, ActionListener listener) {
        listener.onResult(UNSUPPORTED);
    }

    public void delTopic(String topic, ActionListener listener) {
        listener.onResult(UNSUPPORTED);
    }
}
