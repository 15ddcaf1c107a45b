package cn.quavatro.push;

import android.content.Context;

import java.util.Map;

/**
 * Receives what PushManager hands on: a shown message, a message that arrived, and the start of
 * the push service.
 */
public interface IPushMessage {

    void onMessage(Context context, String title, String content, Map<String, String> params);

    void onMessageArrived(Context context, Map<String, String> params);

    void onPushStarted();
}
