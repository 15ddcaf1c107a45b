/*
 * Puts a view on a hardware layer while an animation runs and removes that layer when it ends. The
 * view is held only weakly, so the listener does not keep it alive.
 */
package app.media;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Switches a view to a hardware layer while an animation runs.
 */
public class ViewLayerListener implements Animator.AnimatorListener {
    public final WeakReference<View> viewRef;
    public ViewLayerListener(View view) {
        viewRef = new WeakReference<>(view);
    }
    @Override
    public void onAnimationStart(Animator animation) {
        View view = viewRef.get();
        if (view != null) {
            // Only a view that has no layer is switched, so an existing software layer stays in
            // place.
            if (view.getLayerType() == View.LAYER_TYPE_NONE) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        View view = viewRef.get();
        if (view != null) {
            if (view.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
        // The listener detaches itself after the first end, so it serves a single run of one
        // animation.
        viewRef.clear();
        animation.removeListener(this);
    }
    @Override
    public void onAnimationCancel(Animator animation) { }
    @Override
    public void onAnimationRepeat(Animator animation) { }
}
