package app.loader;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Stand-in (written for the build): an Observer of a resource load that holds its target (a layer, view or
 * activity) weakly and hands each loaded value to it while it is alive. Subclasses override one of
 * onNext(target, value), onResult(target, value) or onLoaded(target, value) (their callers use all three names).
 */
public abstract class LayerObserver<T, R> implements Observer<T> {

    private final WeakReference<R> targetRef;
    private Disposable disposable;

    public LayerObserver(R target) {
        this.targetRef = new WeakReference<>(target);
    }

    public R getTarget() {
        return targetRef.get();
    }

    public Disposable getDisposable() {
        return disposable;
    }

    /**
     * Stops the load and forgets the target.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        targetRef.clear();
    }

    /**
     * Stops the running load but keeps the target, so the observer can be subscribed again
     * (reset is the same).
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void reset() {
        dispose();
        disposable = null;
    }

    public boolean isDisposed() {
        return disposable == null || disposable.isDisposed();
    }

    /**
     * True when no load is running through this observer.
     */
    public boolean isCancelled() {
        return isDisposed();
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(@NonNull T value) {
        R target = getTarget();
        if (target != null) {
            onNext(target, value);
            onResult(target, value);
            onLoaded(target, value);
        }
    }

    public void onNext(@NonNull R target, T value) {
    }

    public void onResult(@NonNull R target, T value) {
    }

    public void onLoaded(@NonNull R target, T value) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
