/*
 * Receives the WeChat SDK's callback intent and hands it to the WechatChannel that already exists.
 * It looks the channel up with create set to false, so if none was initialised in this process the
 * activity finishes at once without handling the intent. handleIntent routes the request or
 * response to onReq or onResp, which forward it to the channel.
 */
package cn.quavatro.social.platform;

import android.app.Activity;
import android.os.Bundle;

import cn.quavatro.social.SocialManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.social.channel.WechatChannel;

/**
 * 开放平台回调处理
 */
public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatChannel channel = SocialManager.get(WechatChannel.class, false);

        if (channel == null)
        {
            finish();
            return;
        }
        channel.getApi(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
        WechatChannel channel = SocialManager.get(WechatChannel.class, false);
        if (baseReq != null && channel != null)
        {
            channel.onReq(baseReq);
        }
        // finish runs whether or not the request was forwarded, so this activity never stays open.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        WechatChannel channel = SocialManager.get(WechatChannel.class, false);
        if (baseResp != null && channel != null)
        {
            channel.onResp(baseResp);
        }
        // As in onReq, the activity closes even when there is no channel or no response.
        finish();
    }
}
