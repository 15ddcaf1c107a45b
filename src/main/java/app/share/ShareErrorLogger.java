/*
 * Acts as a SocialManager callback that turns a failed share into a toast of its message text, and
 * is the default callback ShareHelper.shareData uses.
 */
package app.share;

import java.util.Map;

import app.feeds.ToastUtils;
import cn.quavatro.social.SocialManager;

public class ShareErrorLogger implements SocialManager.Callback {

    @Override
    public void onResult(int code, String msg, Map<String, String> param) {
        // Only CODE_ERROR is shown; other results stay silent.
        if(code==SocialManager.Callback.CODE_ERROR){
            ToastUtils.showMessage(""+msg);
        }

    }
}
