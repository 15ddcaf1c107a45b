// Stand-in for the QQ open SDK, which is not served: sign-in answers with the openid and access token of a local test identity, shares answer complete; answers come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Tencent {

    /** The local test identity that every sign-in answers with. */
    public static final String TEST_OPENID = "test-openid-0001";
    public static final String TEST_ACCESS_TOKEN = "test-access-token-0001";
    public static final long TEST_EXPIRES_IN = 7776000L;

    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public void login(Activity activity, IUiListener listener, Map<String, Object> params) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", TEST_OPENID);
            result.put("access_token", TEST_ACCESS_TOKEN);
            result.put("expires_in", TEST_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, result);
    }

    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shared());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shared());
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shared());
    }

    /** No QQ activity is ever started, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static JSONObject shared() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void answer(IUiListener listener, JSONObject result) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(result));
        }
    }
}
