/*
 * Wraps a Subscription so it is cancelled at most once through dispose; a null reference means
 * disposed.
 */
package rx.disposable;

import java.util.concurrent.atomic.AtomicReference;

import rx.core.Disposable;

import rx.functions.Subscription;

import rx.errors.ErrorLogger;

import rx.plugins.RxPlugins;

public final class SubscriptionDisposable extends AtomicReference<Subscription> implements Disposable {

    private static final long serialVersionUID = 5718521705281392066L;

    public SubscriptionDisposable(Subscription run) {
        super(run);
    }

    @Override
    public void dispose() {
        if (get() != null) {
            // getAndSet(null) lets only one concurrent caller cancel, and the earlier get check
            // skips the write once already disposed.
            Subscription u = getAndSet(null);
            if (u != null) {
                try {
                    u.cancel();
                } catch (Exception ex) {
                    // A failing cancel is logged and passed to RxPlugins.onError rather than
                    // thrown.
                    ErrorLogger.log(ex);
                    RxPlugins.onError(ex);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }
}
