/*
 * Observer for ResultModel streams that logs the user out through UserManager whenever an item
 * carries result code -3000; other items are ignored.
 */
package app.rx;

import cn.quavatro.core.bean.ResultModel;

import app.user.UserManager;

import androidx.annotation.NonNull;

public class ResultObserver<T> extends BaseObserver<ResultModel<T>> {

    public ResultObserver() {
    }

    @Override
    public void onNext(@NonNull ResultModel<T> entry) {
        if (entry.getCode() == -3000) {
            UserManager.getInstance().logout();
        }
    }

}
