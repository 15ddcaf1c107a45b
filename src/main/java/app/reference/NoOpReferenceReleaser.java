/*
 * Acts as a releaser that neither tracks nor notifies: release events and added listeners are
 * discarded.
 */
package app.reference;

import com.facebook.common.references.SharedReference;

import markers.ElementAttachment;

import strictness.StrictnessAnnotation;

/**
 * 释放实现 空实现
 */
@StrictnessAnnotation(StrictnessAnnotation.VisibilityLevel.STRICT)
public class NoOpReferenceReleaser implements ReferenceReleaser {

    @Override
    public void onRelease(
            SharedReference<Object> reference, @ElementAttachment Throwable stacktrace) {
    }

    @Override
    public void addListener(@ElementAttachment ReleaseCallback callback) {
    }

    @Override
    public boolean isTracking() {
        // Always false, in line with every release event and listener being discarded.
        return false;
    }
}
