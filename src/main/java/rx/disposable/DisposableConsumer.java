/*
 * Single-method callback that receives a Disposable, marked experimental.
 */
package rx.disposable;

import rx.annotations.Experimental;
import rx.core.Disposable;

@Experimental
public interface DisposableConsumer {
    void accept(Disposable disposable);
}
