// Stand-in for the HMS push SDK, which is not served: turning push on and topic changes end successfully at once, so the app's registration and topic code runs.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> subscribe(String topic) {
        return new Task<>();
    }

    public Task<Void> unsubscribe(String topic) {
        return new Task<>();
    }

    public Task<Void> turnOnPush() {
        return new Task<>();
    }
}
