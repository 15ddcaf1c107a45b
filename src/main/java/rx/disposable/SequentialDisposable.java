/*
 * Holds one current Disposable in an atomic reference and delegates every state change to
 * DisposableHelper. update uses DisposableHelper.set, replace uses DisposableHelper.replace, and
 * dispose and isDisposed rely on the helper's disposed marker.
 */
package rx.disposable;

import java.util.concurrent.atomic.AtomicReference;

import rx.core.Disposable;

public final class SequentialDisposable extends AtomicReference<Disposable> implements Disposable {

    private static final long serialVersionUID = -754898800686245608L;

    public SequentialDisposable(Disposable initial) {
        lazySet(initial);
    }

    public SequentialDisposable() { }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }

    public boolean replace(Disposable next) {
        return DisposableHelper.replace(this, next);
    }

    public boolean update(Disposable next) {
        return DisposableHelper.set(this, next);
    }
}
