/*
 * Observer that holds its receiver only through a weak reference, so a pending stream does not
 * keep that object alive. Items and errors reach the abstract callbacks only while the object
 * still exists; otherwise they are dropped. By default the reference is cleared after completion
 * or error.
 */
package app.rx;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class WeakRefObserver<O, T> extends BaseObserver<T> {
    public final WeakReference<O> _ref;
    public final boolean _auto_clear;

    public WeakRefObserver(O holder) {
        this(holder, true);
    }

    public WeakRefObserver(O holder, boolean auto_clear) {
        // A null holder leaves no reference, so the callbacks never run.
        _ref = holder == null ? null : new WeakReference<O>(holder);
        _auto_clear = auto_clear;
    }

    public abstract void onReferenceNext(@NonNull O holder, T item);

    public abstract void onReferenceError(@NonNull O holder, Throwable e);

    public void clear() {
        if (_ref != null) {
            _ref.clear();
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (_auto_clear) {
            clear();
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        O holder = _ref == null ? null : _ref.get();
        if (holder != null) {
            onReferenceError(holder, e);
        }
        // The callback runs before super disposes of the subscription.
        super.onError(e);
        if (_auto_clear) {
            clear();
        }
    }

    @Override
    public void onNext(@NonNull T item) {
        O holder = _ref == null ? null : _ref.get();
        if (holder != null) {
            onReferenceNext(holder, item);
        }
    }
}
