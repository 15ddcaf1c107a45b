/*
 * Drives a float from one int to another over a duration on the animation clock: start() arms the
 * range, then repeated update() calls write the interpolated position into value until the elapsed
 * time reaches the duration, when value snaps to the end and update() returns false from then on.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

// Animates a value from one int to another over a duration, using an optional interpolator.
// The value is not clamped, so it follows the interpolator outside the [from, to] range.
public class Tween {
    public final Interpolator interpolator;
    public boolean finished;
    public float value;
    public int duration;
    public int from;
    public int to;
    public int delta;
    public long startTime;
    public float inverseDuration;

    public Tween(Interpolator interpolator) {
        this.interpolator = interpolator;
        finished = true;
    }

    public Tween() {
        this(null);
    }

    public boolean update() {
        if (finished) return false;
        // The clock starts on the first update after start(), not at start() itself, so time
        // before the first frame is not counted.
        if (startTime == -1L) {
            startTime = AnimationUtils.currentAnimationTimeMillis();
        }

        final int progress = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (progress < duration) {
            final TimeInterpolator timeInterpolator = interpolator;
            // Without an interpolator the fraction is linear: from 0 to 100 over 200 ms at 50 ms
            // elapsed gives 50 × 0.005 = 0.25, so value is 25.
            final float value = timeInterpolator == null ? progress * inverseDuration : timeInterpolator.getInterpolation(progress * inverseDuration);
            this.value = from + value * delta;
        } else {
            value = to;
            finished = true;
        }
        return true;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public float getValue() {
        return value;
    }

    public int getDuration() {
        return duration;
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    public boolean isFinished() {
        return finished;
    }

    public void start(int from, int to, int duration) {
        finished = false;
        this.duration = duration;
        startTime = -1L;
        this.from = from;
        value = from;
        this.to = to;
        delta = to - from;
        inverseDuration = 1f / duration;
    }
}
