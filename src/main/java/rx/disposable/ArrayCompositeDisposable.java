/*
 * Holds a fixed number of disposable slots in an atomic array, each set or replaced independently
 * through compare-and-set loops. dispose marks every slot DISPOSED and disposes what each slot
 * held. After that, any resource offered to a slot is disposed at once instead of stored.
 */
package rx.disposable;

import java.util.concurrent.atomic.AtomicReferenceArray;

import rx.core.Disposable;

public final class ArrayCompositeDisposable extends AtomicReferenceArray<Disposable> implements Disposable {

    private static final long serialVersionUID = 2746389416410565408L;

    public ArrayCompositeDisposable(int capacity) {
        super(capacity);
    }

    @Override
    public void dispose() {
        // Slot 0 doubles as the disposed flag, which is the same slot isDisposed checks.
        if (get(0) != DisposableHelper.DISPOSED) {
            int c = length();
            for (int i = 0; i < c; i++) {
                Disposable o = get(i);
                if (o != DisposableHelper.DISPOSED) {
                    // getAndSet ensures that, with concurrent callers, each old resource is
                    // disposed once only.
                    o = getAndSet(i, DisposableHelper.DISPOSED);
                    if (o != DisposableHelper.DISPOSED && o != null) {
                        o.dispose();
                    }
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get(0) == DisposableHelper.DISPOSED;
    }

    public Disposable replaceResource(int index, Disposable resource) {
        for (; ;) {
            Disposable o = get(index);
            if (o == DisposableHelper.DISPOSED) {
                resource.dispose();
                return null;
            }
            // Unlike setResource, this hands back the previous resource without disposing it.
            if (compareAndSet(index, o, resource)) {
                return o;
            }
        }
    }

    public boolean setResource(int index, Disposable resource) {
        for (; ;) {
            Disposable o = get(index);
            if (o == DisposableHelper.DISPOSED) {
                resource.dispose();
                return false;
            }
            if (compareAndSet(index, o, resource)) {
                if (o != null) {
                    o.dispose();
                }
                return true;
            }
        }
    }
}
