/*
 * Contract for collections that add, remove or delete Disposable objects.
 */
package rx.disposable;

import rx.core.Disposable;

public interface DisposableContainer {
    boolean add(Disposable d);
    boolean remove(Disposable d);
    boolean delete(Disposable d);
}
