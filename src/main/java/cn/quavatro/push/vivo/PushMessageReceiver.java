/*
 * Receives vivo SDK pass-through messages and hands the target content of type-3 messages to
 * UrlCommandDispatcher; registration ids and other target types are ignored.
 */
package cn.quavatro.push.vivo;

import android.content.Context;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import app.command.UrlCommandDispatcher;

public class PushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {

    }
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        if (unvarnishedMessage.getTargetType() == 3) {
            UrlCommandDispatcher.getInstance().dispatch(context, this, unvarnishedMessage.getTragetContent());
        }
    }
}
