package app.social.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import app.share.content.ShareTransformer;
import cn.quavatro.social.SocialHandler;
import cn.quavatro.social.SocialManager;

/**
 * Stand-in (written for the build): the WeChat channel of SocialManager: shares to a chat ("" / "wx") or to the
 * timeline ("timeline") with messages built by WechatMessageBuilder, logs in (SendAuth, result type "weixin" with the
 * auth code) and pays (PayReq from the server's parameters). WeChat answers through the app's WXEntryActivity
 * (WXBaseEntryActivity), which hands the request/response to onReq/onResp.
 */
public class WechatChannel extends SocialHandler<WXMediaMessage> {

    public IWXAPI api;
    /** The callback of the request WeChat has not answered yet. */
    public SocialManager.Callback callback;

    public static void setAppKey(String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appkey", appKey);
        SocialManager.setConfig(WechatChannel.class, config);
    }

    @Override
    public boolean onInit(Context context, Map<String, String> config) {
        return null != config && !TextUtils.isEmpty(config.get("appkey"));
    }

    @Override
    public ShareTransformer<WXMediaMessage> createTransformer(String channel) {
        return new WechatMessageBuilder(channel);
    }

    public final IWXAPI getApi(Context context) {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), getParam("appkey"), true);
            api.registerApp(getParam("appkey"));
        }
        return api;
    }

    /**
     * @return false (and the callback told) when WeChat is not installed
     */
    public final boolean checkInstalled(Context context, SocialManager.Callback callback) {
        if (getApi(context).isWXAppInstalled()) {
            return true;
        }
        if (null != callback) {
            callback.onResult(SocialManager.Callback.CODE_ERROR, "未安装微信客户端!", null);
        }
        return false;
    }

    @Override
    public void login(Activity activity, SocialManager.Callback callback) {
        if (!checkInstalled(activity, callback)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        send(activity, req, callback);
    }

    @Override
    public void logout(Context context) {
        // WeChat keeps no login state in the app.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WeChat answers through WXEntryActivity, not activity results.
    }

    /**
     * Pays with the parameters the server made for the order (appid, partnerid, prepayid, package, noncestr,
     * timestamp, sign).
     */
    @Override
    public void doSend(Activity activity, Map<String, String> params, SocialManager.Callback callback) {
        if (null == params || !checkInstalled(activity, callback)) {
            if (null == params && null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR, "支付参数错误!", null);
            }
            return;
        }
        PayReq req = new PayReq();
        req.appId = TextUtils.isEmpty(params.get("appid")) ? getParam("appkey") : params.get("appid");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.packageValue = params.get("package");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.sign = params.get("sign");
        send(activity, req, callback);
    }

    @Override
    public void doShare(Activity activity, String channel, WXMediaMessage message, SocialManager.Callback callback) {
        if (null == message) {
            if (null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR, "转换分享内容失败!", null);
            }
            return;
        }
        if (!checkInstalled(activity, callback)) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share_" + System.currentTimeMillis();
        req.message = message;
        req.scene = "timeline".equals(channel) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        send(activity, req, callback);
    }

    public final void send(Context context, BaseReq req, SocialManager.Callback callback) {
        this.callback = callback;
        if (!getApi(context).sendReq(req)) {
            this.callback = null;
            if (null != callback) {
                callback.onResult(SocialManager.Callback.CODE_ERROR, "调用微信客户端失败!", null);
            }
        }
    }

    public void onReq(BaseReq req) {
    }

    /**
     * WeChat's answer: success gives CODE_SUCCESS (a login also gives {type: "weixin", code: auth code}), anything
     * else CODE_ERROR with the reason.
     */
    public void onResp(BaseResp resp) {
        SocialManager.Callback target = callback;
        callback = null;
        if (null == target || null == resp) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Map<String, String> result = null;
            if (resp instanceof SendAuth.Resp) {
                result = new HashMap<>();
                result.put("code", ((SendAuth.Resp) resp).code);
                result.put("type", "weixin");
            }
            target.onResult(SocialManager.Callback.CODE_SUCCESS, "", result);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            target.onResult(SocialManager.Callback.CODE_ERROR, "用户取消当前操作!", null);
        } else {
            target.onResult(SocialManager.Callback.CODE_ERROR, TextUtils.isEmpty(resp.errStr) ? "微信操作失败!" : resp.errStr, null);
        }
    }

    @Override
    public void release() {
        super.release();
        callback = null;
        if (null != api) {
            api.detach();
            api = null;
        }
    }
}
