/*
 * Base RxJava observer that keeps the subscription's Disposable and disposes of it and forgets it
 * on completion or error; items are ignored unless a subclass overrides onNext.
 */
package app.rx;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseObserver<T> implements Observer<T> {
    private Disposable _disposable;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        _disposable = d;

    }

    @Override
    public void onNext(@NonNull T item) {

    }

    @Override
    public void onError(@NonNull Throwable e) {
        reset();
    }

    @Override
    public void onComplete() {
        reset();
    }

    /**
     * Can also be called directly to cancel early; repeated calls do nothing once cleared.
     */
    public void reset() {
        if (_disposable != null && !_disposable.isDisposed()) {
            _disposable.dispose();
        }
        _disposable = null;
    }
}
