/*
 * Receives HMS push events. Each message's data map goes to PushManager for dispatch, and each new
 * token goes to the active HuaweiPushPlatform, which caches it and schedules PushManager's delayed
 * start.
 */
package cn.quavatro.push.huawei;

import cn.quavatro.push.PushManager;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class PushHmsMessageService extends HmsMessageService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        PushManager.getInstance().dispatchArrived(getApplicationContext(), remoteMessage.getDataOfMap());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is dropped when the active platform is not HuaweiPushPlatform.
        if (PushManager.getInstance().getPlatform() != null &&
                PushManager.getInstance().getPlatform() instanceof HuaweiPushPlatform) {
            ((HuaweiPushPlatform) PushManager.getInstance().getPlatform()).setToken(token);
        }
    }

}
