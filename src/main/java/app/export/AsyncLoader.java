/*
 * Keeps one resource path and the value loaded for it, acting as its own RxJava observer for an
 * asynchronous lookup through the RawCacheEngine cache. setPath clears the value and failure count
 * and notifies the listener. shouldLoad starts a load only while a path is set, no value is held,
 * fewer than two failures have occurred and no subscription is active. onNext stores the value,
 * passed through the listener's transformValue when the listener is still reachable, and onError
 * counts a failure. The listener is held by a WeakReference, so it can be collected while this
 * loader lives.
 */
package app.export;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

import app.cache.RawCacheEngine;
import app.loader.CacheManager;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AsyncLoader implements Observer<Object> {
  public final WeakReference<Listener> listenerRef;
  public String path;
  public Object value;
  public int retryCount = 0;
  public Disposable disposable;

  public AsyncLoader(Listener listener) {
    listenerRef = new WeakReference<>(listener);
  }

  public boolean shouldLoad() {
    // After two onError calls this stays false until setPath or reset sets retryCount back to
    // zero.
    boolean shouldLoad = path != null && !path.isEmpty() && value == null && retryCount < 2;
    if (shouldLoad && (disposable == null || disposable.isDisposed())) {
      load();
      return true;
    }
    return false;
  }

  public void reset() {
    value = null;
    retryCount = 0;
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
      disposable = null;
    }
  }

  public Object getValue() {
    return value;
  }

  public final void load() {
    // Any request still in flight is disposed first, so the older request stops delivering to this
    // observer.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    if (path != null && !path.isEmpty()) {
      CacheManager.getCache(RawCacheEngine.class).getResourceAsync(path)
        .subscribe(this);
    } else if (value != null) {
      value = null;
      Listener listener = listenerRef.get();
      if (listener != null) {
        listener.onPathChanged(path);
      }
    }
  }

  public void setPath(String value) {
    if (!TextUtils.equals(path, value)) {
      retryCount = 0;
      this.value = null;
      path = value;
      Listener listener = listenerRef.get();
      if (listener != null) {
        listener.onPathChanged(path);
      }
    }
  }

  public String getPath() {
    return path;
  }

  @Override
  public void onComplete() {
    disposable = null;
  }

  @Override
  public void onError(Throwable t) {
    retryCount++;
    disposable = null;
  }

  //<editor-fold desc="RxSubscribe">
  @Override
  public void onNext(Object o) {
    Listener listener = listenerRef.get();
    if (listener == null) {
      value = o;
    } else {
      value = listener.transformValue(path, o);
      listener.onPathChanged(path);
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    disposable = d;
  }
  //</editor-fold>

  public interface Listener {
    void onPathChanged(String path);

    default Object transformValue(String path, Object value) {
      return value;
    }
  }
}
