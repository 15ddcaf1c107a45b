/*
 * Connects social login and sharing to QQ and Qzone through the Tencent SDK. getTencent creates
 * one Tencent instance lazily from the stored app key and SocialManager's file provider. One
 * QqListener is reused for every request, and getListener swaps in the current caller's callback.
 * share either sends plain text straight to QQ by intent or defers to the base flow, whose Bundle
 * from QqParamsBuilder reaches doShare. SDK results return through onActivityResult to the
 * listener, and release drops both the listener and the Tencent instance.
 */
package app.social.channel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.social.SocialHandler;
import cn.quavatro.social.SocialManager;
import app.util.ActivityLauncher;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.share.content.ShareData;
import app.share.content.TextContent;
import app.share.content.ShareTransformer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QqChannel extends SocialHandler<Bundle> {

    /**
     * Created lazily by getTencent; doShare reads this field directly, so it relies on share
     * having called getTencent first.
     */
    public Tencent tencent;
    public QqListener listener;

    public static void setAppKey(String appKey) {
        Map<String,String> config=new HashMap<>();
        config.put("appkey",appKey);
        SocialManager.setConfig(QqChannel.class,config);
    }

    @Override
    public ShareTransformer<Bundle> createTransformer(String channel){
        return new QqParamsBuilder(channel);
    }

    @Override
    public boolean onInit(Context context, Map<String, String> properties) {
        // The file provider is required as well because getTencent passes it to
        // Tencent.createInstance.
        return null != properties && !TextUtils.isEmpty(properties.get("appkey")) && !TextUtils.isEmpty(SocialManager.getFileProvider());
    }

    @Override
    public void login(Activity activity, SocialManager.Callback callback) {
        Tencent tencent=getTencent(activity.getApplicationContext());
        // Login needs an installed QQ client that also supports SSO; otherwise the error is
        // reported and the SDK is never called.
        if(!tencent.isQQInstalled(activity.getApplicationContext()) || !tencent.isSupportSSOLogin(activity)) {
            if(null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR,"调用QQ客户端失败!",null);
            }
            return;
        }
        // Options go to the SDK as a map keyed by its constants: scope "all", with the QR code and
        // download URL flags both false.
        HashMap<String,Object> props=new HashMap<>();
        props.put(Constants.KEY_SCOPE,"all");
        props.put(Constants.KEY_QRCODE,false);
        props.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL,false);
        tencent.login(activity,getListener(callback),props);
    }

    @Override
    public void logout(Context context) {
        getTencent(context).logout(context.getApplicationContext());
    }

    @Override
    public void doShare(Activity activity, String channel, Bundle content, SocialManager.Callback callback) {
        if(null == content) {
            if(null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR,"转换分享内容失败!",null);
            }
            return;
        }
        // For Qzone, req_type 1 (built by QqParamsBuilder.convertLink) goes to shareToQzone. Every
        // other Qzone type the builder produces (3, 4, 7) goes to publishToQzone.
        if("qzone".equals(channel)) {
            if(1 == content.getInt("req_type")) {
                tencent.shareToQzone(activity, content, getListener(callback));
            }
            else {
                tencent.publishToQzone(activity, content, getListener(callback));
            }
            return;
        }
        tencent.shareToQQ(activity, content, getListener(callback));
    }

    @Override
    public void doSend(Activity activity, Map<String, String> content, SocialManager.Callback callback) {
    }

    @Override
    public void share(Activity activity, String to, ShareData params, SocialManager.Callback callback) {
        Tencent tencent=getTencent(activity.getApplicationContext());
        if(!tencent.isQQInstalled(activity.getApplicationContext())) {
            if(null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR,"调用QQ客户端失败!",null);
            }
            return;
        }
        // Qzone targets and non-text content use the base share flow. Plain text to QQ is handled
        // below because QqParamsBuilder.convertText returns null for any channel but qzone.
        if("qzone".equals(to) || !(params instanceof TextContent)) {
            super.share(activity,to,params,callback);
            return;
        }
        // 分享文字,不支持qq空间
        TextContent t= (TextContent) params;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, t.getText())
                .setComponent(new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity"));
        // Success here means only that QQ's JumpActivity started, not that the user finished
        // sharing.
        if(ActivityLauncher.startActivity(activity, send)) {
            if(null != callback) {
                callback.onResult(SocialManager.Callback.CODE_SUCCESS,"",null);
            }
        }
        else if(null != callback) {
            callback.onResult(SocialManager.Callback.CODE_ERROR,"调用QQ客户端失败!",null);
        }
    }

    @Override
    public void release() {
        super.release();
        listener=null;
        if(null == tencent) {
            return;
        }
        tencent=null;
    }


    //========================== lib support =========================

    public final Tencent getTencent(Context context) {
        // The instance is created once and reused until release clears it, so later calls ignore
        // the context they pass. The permission flag is set on the SDK before createInstance runs.
        if(null == tencent) {
            Tencent.setIsPermissionGranted(true);
            tencent=Tencent.createInstance(getParam("appkey"), context.getApplicationContext(),SocialManager.getFileProvider());
        }
        return tencent;
    }

    public final QqListener getListener(SocialManager.Callback callback) {
        // The same listener object is kept across requests. A new callback replaces the old one,
        // so an earlier request still pending would report to the newer callback.
        if(null == listener) {
            listener=new QqListener(callback);
        }
        else {
            listener.setCallback(callback);
        }
        return listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将SDK请求的结果交给当前监听器处理
        if(requestCode == 11101) {
            // Code 11101 goes to onActivityResultData. With no listener, control falls through to
            // the next check, which does not match 11101, so that result is dropped.
            if(null != listener) {
                Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                return;
            }
        }
        if(requestCode == 10100 || requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            if(null != listener) {
                Tencent.handleResultData(data, listener);
            }
        }
    }

    /**
     * Turns SDK events into one SocialManager.Callback result. Cancel, complete and error each
     * clear the callback after reporting, so a second event for the same request reports nothing.
     */
    public static class QqListener implements IUiListener {

        public SocialManager.Callback callback;

        public QqListener(SocialManager.Callback callback) {
            this.callback=callback;
        }

        public void setCallback(SocialManager.Callback callback) {
            this.callback=callback;
        }

        @Override
        public void onCancel() {
            if(null == callback) {
                return;
            }
            callback.onResult(SocialManager.Callback.CODE_ERROR,"用户取消当前操作!",null);
            callback=null;
        }
        @Override
        public void onComplete(Object o) {
            if(null == callback) {
                return;
            }
            JSONObject json=null!=o && o instanceof JSONObject?(JSONObject)o:null;
            // A JSON result lacking openid or access_token succeeds with no data when it carries
            // "ret". Any other such result, including a non-JSON object, is an error.
            if(null==json || !json.has("openid") || !json.has("access_token")) {
                if(null!=json && json.has("ret")) {
                    callback.onResult(SocialManager.Callback.CODE_SUCCESS, "", null);
                }
                else {
                    callback.onResult(SocialManager.Callback.CODE_ERROR, "获取参数失败!", null);
                }
                callback=null;
                return;
            }
            // Login results are flattened to strings: each key with a non-null opt value is stored
            // as val+"". For example, {"openid":"a","access_token":"b","expires_in":7776000} gives
            // three string entries. "type" is then set to "qq", replacing any "type" key from the
            // JSON.
            Map<String,String> result=new HashMap<>();
            Iterator<String> keys=((JSONObject) o).keys();
            String key;
            Object val;
            while(keys.hasNext()) {
                key=keys.next();
                if(null == (val=json.opt(key))) {
                    continue;
                }
                result.put(key,val+"");
            }
            result.put("type","qq");
            callback.onResult(SocialManager.Callback.CODE_SUCCESS, "", result);
            callback=null;
        }
        @Override
        public void onError(UiError error) {
            if(null == callback) {
                return;
            }
            callback.onResult(SocialManager.Callback.CODE_ERROR, error.errorMessage+"", null);
            callback=null;
        }
        @Override
        public void onWarning(int state) {
            if(null == callback) {
                return;
            }
            callback.onResult(SocialManager.Callback.CODE_ERROR,"",null);
        }
    }
}
