// Stand-in for the Heytap (OPPO) push SDK, which is not served: the result callbacks the app implements.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String registerId, String packageName, String miniPackageName);

    void onUnRegister(int code, String packageName, String miniPackageName);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String pushTime);

    void onError(int code, String message, String packageName, String miniPackageName);
}
