package com.mh.shortx.module.drawing.host;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in written from its callers: the activity that hosts a pager presenter, for its views and
 * for starting screens, dialogs and results.
 */
public interface ActivityHost extends ViewHost {
    FragmentActivity getCurrentActivity();
}
