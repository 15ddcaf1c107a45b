// Stand-in for the Alibaba feedback SDK, which is not served: the unread-count callbacks the app implements.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String msg);
}
