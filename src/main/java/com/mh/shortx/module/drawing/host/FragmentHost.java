package com.mh.shortx.module.drawing.host;

import androidx.fragment.app.Fragment;

/**
 * Stand-in written from its callers: an activity that shows one fragment at a time.
 */
public interface FragmentHost {
    /**
     * Returns the commit id, or -1 when there is no fragment.
     */
    int replaceFragment(Fragment fragment, boolean backStack, int enterAnim, int exitAnim);

    /**
     * Shows the fragment without custom animations.
     */
    default int showFragment(Fragment fragment, boolean backStack) {
        return replaceFragment(fragment, backStack, 0, 0);
    }
}
