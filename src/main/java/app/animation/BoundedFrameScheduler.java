/*
 * Prepares frames ahead of playback by asking a FramePreparer for the frames that follow the last
 * drawn one. Frame numbers wrap around the animation's frame count, and preparation stops early
 * once the preparer declines.
 */
package app.animation;

import backend.AnimationBackend;
import framecache.BitmapFrameCache;
import log.Logger;
import strictness.StrictnessAnnotation;

/**
 * Prepares a fixed number of frames, starting from the next frame after the last drawn
 * frame.
 */
@StrictnessAnnotation(StrictnessAnnotation.VisibilityLevel.STRICT)
public class BoundedFrameScheduler implements FrameScheduler {

    public static final Class<?> TAG = BoundedFrameScheduler.class;

    /**
     * Default number of frames to prepare
     */
    public static final int DEFAULT_FRAMES_TO_PREPARE = 3;

    /**
     * A value of zero or below makes the loop in prepareFrames run no times.
     */
    public final int framesToPrepare;

    public BoundedFrameScheduler() {
        this(DEFAULT_FRAMES_TO_PREPARE);
    }

    public BoundedFrameScheduler(int framesToPrepare) {
        this.framesToPrepare = framesToPrepare;
    }

    @Override
    public void prepareFrames(
            FramePreparer framePreparer, BitmapFrameCache bitmapFrameCache, AnimationBackend animationBackend, int lastDrawnFrameNumber) {
        for (int i = 1; i <= this.framesToPrepare; i++) {
            // Frame numbers wrap: with 5 frames, last drawn 3 and 3 frames to prepare, frames 4, 0
            // and 1 are requested. A frame count of zero makes the modulo throw
            // ArithmeticException.
            int frameToPrepare = (lastDrawnFrameNumber + i) % animationBackend.getFrameCount();
            if (Logger.isLoggable(2)) {
                Logger.verbose(TAG, "Preparing frame %d, last drawn: %d", frameToPrepare, lastDrawnFrameNumber);
            }
            if (!framePreparer.prepareFrame(bitmapFrameCache, animationBackend, frameToPrepare)) {
                return;
            }
        }
    }
}
