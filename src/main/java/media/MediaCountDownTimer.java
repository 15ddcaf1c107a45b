/*
 * Counts down for one media id and reports each tick and the final dismissal to a listener.
 */
package media;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

public class MediaCountDownTimer extends CountDownTimer {

    /**
     * Held weakly so a running timer does not keep the listener alive; null when no listener was
     * given.
     */
    public final WeakReference<MediaListener> listenerRef;
    public final int mediaId;

    public MediaCountDownTimer(int id, MediaListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mediaId = id;
        listenerRef = listener == null ? null : new WeakReference<>(listener);
    }

    @Override
    public void onFinish() {
        MediaListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onMediaDismissed(mediaId);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        MediaListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            // The remaining time is passed in milliseconds; once the listener is gone the timer
            // cancels itself instead of ticking on.
            listener.onMediaTick(mediaId, millisUntilFinished);
        } else {
            this.cancel();
        }
    }

}
