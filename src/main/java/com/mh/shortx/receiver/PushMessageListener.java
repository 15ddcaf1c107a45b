package com.mh.shortx.receiver;

import android.content.Context;

import com.mh.shortx.App;

import java.util.Map;

import app.command.UrlCommandDispatcher;
import cn.quavatro.push.IPushMessage;
import cn.quavatro.push.PushManager;

/**
 * The app's push listener: once push starts it subscribes the topics that the push settings have on, and a
 * message's command link ("url") goes to the URL command dispatcher, as the vivo receiver does.
 */
public class PushMessageListener implements IPushMessage {

    @Override
    public void onMessage(Context context, String title, String content, Map<String, String> params) {
        onMessageArrived(context, params);
    }

    @Override
    public void onMessageArrived(Context context, Map<String, String> params) {
        if (params != null) {
            UrlCommandDispatcher.getInstance().dispatch(context, this, params.get("url"));
        }
    }

    @Override
    public void onPushStarted() {
        if (App.getInstance().getSettings().isPushDaily()) {
            PushManager.getInstance().subscribeTopic("tag_daily");
        }
        if (App.getInstance().getSettings().isPushEssay()) {
            PushManager.getInstance().subscribeTopic("tag_essay");
        }
    }
}
