package app.timer;

import android.os.CountDownTimer;

/**
 * Stand-in (written for the build): a restartable countdown on the main looper that reports each tick and the
 * end to a listener (wraps android.os.CountDownTimer).
 */
public class CountdownTimer {

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public final long totalMillis;
    public final long intervalMillis;
    public final TickListener listener;
    private CountDownTimer timer;

    public CountdownTimer(long totalMillis, long intervalMillis, TickListener listener) {
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        this.listener = listener;
    }

    /**
     * Starts the countdown from the full time; a running one is restarted.
     */
    public synchronized void start() {
        cancel();
        timer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
