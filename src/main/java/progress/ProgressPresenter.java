/*
 * Base class for an RxJava Function that also reports progress to a ProgressView held only through
 * a weak reference. The view is given directly, or fetched later from a weakly held ViewProvider
 * via attachProvider(). setMessage and setProgress read the view and post the update through
 * AppExecutors.runOnMain, and they do nothing once the view is gone. Progress from 0 to 100 is
 * scaled into the minProgress to maxProgress band before display.
 */
package progress;

import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;

import app.core.AppExecutors;

/**
 * 進捗表示のプレゼンター.
 */
public abstract class ProgressPresenter<T, R> implements Function<T, R> {
    public int minProgress = 0;
    public int maxProgress = 100;

    public WeakReference<ProgressView> viewRef;
    public WeakReference<ViewProvider> providerRef;

    public void attachView(ProgressView view) {
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }

    /**
     * Returns false when no provider was set or it has been collected; otherwise attaches whatever
     * view it returns, which may be null.
     */
    public boolean attachProvider() {
        boolean ret = false;
        final ViewProvider provider = providerRef == null ? null : providerRef.get();
        if (provider != null) {
              ret = true;
              attachView(provider.getView());
        }
        return ret;
    }

    public boolean hasView() {
        return viewRef != null && viewRef.get() != null;
    }

    public Function<T, R> setViewProvider(ViewProvider provider, int minProgress, int maxProgress) {
        this.providerRef = provider == null ? null : new WeakReference<ViewProvider>(provider);
        this.minProgress = minProgress;
        this.maxProgress = maxProgress;
        return this;
    }

    public Function<T, R> attachViewWithProgress(ProgressView view, int minProgress, int maxProgress) {
        this.viewRef = view == null ? null : new WeakReference<>(view);
        this.minProgress = minProgress;
        this.maxProgress = maxProgress;
        return this;
    }

    public void setMessage(final CharSequence msg) {
        final ProgressView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            AppExecutors.getInstance().runOnMain(() -> view.setMessage(msg));
        }
    }

    public void setProgress(int newProgress) {
        setProgressWithDuration(newProgress, -1);
    }

    public void setProgressWithDuration(final int newProgress, final int duration) {
        final ProgressView view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            AppExecutors.getInstance().runOnMain(() -> applyProgress(view, newProgress, duration));
        }
    }

    /**
     * Example: min 20, max 60 and newProgress 50 give 0.5, then 20 + 0.5 * 40 = 40. Only the upper
     * end is clamped, so negative input passes through.
     */
    public final void applyProgress(ProgressView view, int newProgress, int duration) {
        // 0〜100 の進捗を minProgress〜maxProgress の範囲に換算する(上限は100).
        final float progress = 1f * newProgress / 100;
        final float inc =  minProgress + progress * (maxProgress - minProgress);
        int displayValue = (int)Math.min(100, inc);
        view.updateProgress(displayValue, duration);
    }
}
