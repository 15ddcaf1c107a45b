// Stand-in for the HMS push SDK, which is not served: turning push on and topic changes end successfully at once, so the app's registration and topic code runs.
package com.huawei.hms.push;

import android.content.Context;

import task.TaskResult;

public class HmsMessaging {

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public TaskResult subscribe(String topic) {
        return new TaskResult();
    }

    public TaskResult unsubscribe(String topic) {
        return new TaskResult();
    }

    public TaskResult turnOnPush() {
        return new TaskResult();
    }
}
