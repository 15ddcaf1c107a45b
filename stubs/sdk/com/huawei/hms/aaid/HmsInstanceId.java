// Stand-in for the HMS SDK, which is not served: it gives a local token made from the package name, so the app's push registration runs; no message ever arrives.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        return "standin-" + context.getPackageName();
    }
}
