package app.animation;

import backend.AnimationBackend;
import framecache.BitmapFrameCache;
import strictness.StrictnessAnnotation;

/**
 * Called once per frame by a FrameScheduler. Returning false ends that scheduling pass.
 */
@StrictnessAnnotation(StrictnessAnnotation.VisibilityLevel.LOCAL)
public interface FramePreparer {


    /**
     * Prepares the given frame. Returns false to stop preparing further frames.
     */
    boolean prepareFrame(BitmapFrameCache cache, AnimationBackend animationBackend, int frameNumber);
}
