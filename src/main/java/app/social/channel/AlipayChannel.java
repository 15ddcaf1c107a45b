/*
 * Pays an order through the Alipay SDK. setAppKey stores the app key in SocialManager's config for
 * this class, and onInit accepts the channel only when that key is present. doSend takes the order
 * string from the "body" entry and calls PayTask.payV2 on an RxJava io thread. The result map
 * comes back on the main thread to AlipayResultObserver, which turns it into a
 * SocialManager.Callback result. Login, logout, sharing and activity results do nothing here.
 */
package app.social.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import app.rx.WeakRefObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import cn.quavatro.social.SocialHandler;
import cn.quavatro.social.SocialManager;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import app.share.content.ShareTransformer;

import java.util.HashMap;
import java.util.Map;

public class AlipayChannel extends SocialHandler<Object> {

    /**
     * Config is stored per handler class under the key "appkey", the same key onInit checks.
     */
    public static void setAppKey(String appKey) {
        Map<String,String> config=new HashMap<>();
        config.put("appkey",appKey);
        SocialManager.setConfig(AlipayChannel.class,config);
    }

    @Override
    public ShareTransformer<Object> createTransformer(String channel) {
        // No share transformer is supplied and doShare is empty, so payment through doSend is the
        // only action this channel performs.
        return null;
    }

    @Override
    public boolean onInit(Context context, Map<String, String> properties) {
        return null != properties && !TextUtils.isEmpty(properties.get("appkey"));
    }

    @Override
    public boolean isShareSupported(Map<String, String> support) {
        return true;
    }

    @Override
    public void login(Activity activity, SocialManager.Callback callback) {
    }

    @Override
    public void logout(Context context) {
    }

    @Override
    public void doShare(Activity activity, String channel, Object params, SocialManager.Callback callback) {
    }

    @Override
    public void doSend(Activity activity, Map<String, String> params, SocialManager.Callback callback) {
        String orderInfo = params.get("body");
        // A missing or empty order string is rejected before any thread work, so the callback gets
        // this error synchronously.
        if(TextUtils.isEmpty(orderInfo)) {
            if(null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR,"获取支付参数失败!",null);
            }
            return;
        }

        // payV2 blocks until the Alipay flow ends, so it runs on the io scheduler; observeOn moves
        // the result back to the main thread before the callback runs.
        Observable.just(orderInfo)
                .subscribeOn(Schedulers.io())
                .map(new AlipayPayFunction(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AlipayResultObserver(callback));
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}


    //============================ 支付 =============================

    public static class AlipayPayFunction implements Function<String, Map<String, String>> {

        //支付任务
        public PayTask payTask;

        /**
         * The PayTask is built from the activity when doSend assembles the chain, on the caller's
         * thread rather than the io thread.
         */
        public AlipayPayFunction(Activity activity) {
            payTask = new PayTask(activity);
        }

        @Override
        public Map<String, String> apply(String orderInfo) throws Exception {
            return payTask.payV2(orderInfo, true);
        }
    }

    public static class AlipayResultObserver extends WeakRefObserver<SocialManager.Callback, Map<String, String>> {

        public AlipayResultObserver(SocialManager.Callback callback) {
            super(callback);
        }

        @Override
        public void onReferenceError(SocialManager.Callback callback, Throwable throwable) {
            // Exceptions thrown by payV2 on the io thread arrive here and become one fixed error
            // message.
            callback.onResult(SocialManager.Callback.CODE_ERROR,"调用支付宝客户端失败!",null);
        }

        @Override
        public void onReferenceNext(SocialManager.Callback callback, Map<String, String> resultInfo) {
            // Only a resultStatus of "9000" is reported as success. Any other status is an error
            // whose message is the non-empty "memo" or a fallback text, and a map without
            // resultStatus is an error carrying no data.
            if(null != resultInfo && resultInfo.containsKey("resultStatus")) {
                if ("9000".equals(resultInfo.get("resultStatus"))) {
                    callback.onResult(SocialManager.Callback.CODE_SUCCESS, "支付成功!", resultInfo);
                } else {
                    callback.onResult(SocialManager.Callback.CODE_ERROR, (resultInfo.containsKey("memo") && !TextUtils.isEmpty(resultInfo.get("memo"))) ? resultInfo.get("memo") : "支付失败!", resultInfo);
                }
                return;
            }
            callback.onResult(SocialManager.Callback.CODE_ERROR,"支付结果获取失败!",null);
        }
    }
}
