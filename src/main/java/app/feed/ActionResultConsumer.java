/*
 * Turns an integer result code into user feedback by toast. Null, 0 and any other code each get
 * their own toast, and the -3000 code also logs the user out and asks them to sign in again.
 */
package app.feed;

import android.text.TextUtils;

import app.feeds.ToastUtils;
import app.user.UserManager;

import functional.NamedConsumer;

public class ActionResultConsumer implements NamedConsumer<Integer>{
    public final String successMessage;
    public final String failureMessage;

    public ActionResultConsumer(String msg) {
        this(msg, null);
    }

    public ActionResultConsumer(String msg, String errorMsg) {
        // An empty or null error message is replaced by a default failure text, so the last branch
        // always has something to show.
        if(TextUtils.isEmpty(errorMsg)){
            errorMsg = "操作失败,请稍后重试!";
        }
        this.successMessage = msg;
        this.failureMessage = errorMsg;
    }

    @Override
    public void accept(Integer code) {
        // The null check must come first, because the later comparisons unbox code and would throw
        // on null.
        if(code == null){
            ToastUtils.showMessage("意外错误!");
        }else if(code == 0){
            if(!TextUtils.isEmpty(successMessage)){
                ToastUtils.showNotice(successMessage);
            }
        }else if(code == -3000){
            UserManager.getInstance().logout();
            ToastUtils.showHint("请重新登陆后操作!");
        }else {
            ToastUtils.showNotice(failureMessage);
        }
    }
}
