package app.animation;

import backend.AnimationBackend;
import framecache.BitmapFrameCache;
import strictness.StrictnessAnnotation;

/**
 * Decides which frames after the last drawn one are prepared ahead. The preparer it is given can
 * end a pass early by returning false.
 */
@StrictnessAnnotation(StrictnessAnnotation.VisibilityLevel.LOCAL)
public interface FrameScheduler {


    /**
     * Prepare a few frames ahead so that they can be rendered when needed.
     *
     * @param framePreparer     The frame preparer used for each frame.
     * @param bitmapFrameCache  The cache we can fetch the frames from.
     * @param animationBackend  The animation backend.
     * @param lastDrawnFrameNumber The frame number of the last drawn frame. Frames that will be
     *                             prepared next are frame + 1, frame + 2, ... frame + N
     */
    void prepareFrames(
            FramePreparer framePreparer,
            BitmapFrameCache bitmapFrameCache,
            AnimationBackend animationBackend,
            int lastDrawnFrameNumber);
}
