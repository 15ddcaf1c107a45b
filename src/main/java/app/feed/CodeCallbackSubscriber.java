/*
 * Observer that hands a ResultModel's code to a NamedConsumer and sends -1 when the stream errors,
 * so one integer callback covers both outcomes; a null callback makes both events do nothing.
 */
package app.feed;

import app.rx.BaseObserver;

import cn.quavatro.core.bean.ResultModel;

import functional.NamedConsumer;

public class CodeCallbackSubscriber extends BaseObserver<ResultModel<String>> {
    public final NamedConsumer<Integer> callback;

    public CodeCallbackSubscriber(NamedConsumer<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(@androidx.annotation.NonNull ResultModel<String> wrapper) {
        if (callback != null) {
            callback.accept(wrapper.getCode());
        }
    }

    @Override
    public void onError(@androidx.annotation.NonNull Throwable e) {
        if (callback != null) {
            callback.accept(-1);
        }
    }
}
