package com.mh.shortx.module.drawing.host;

import android.view.View;

/**
 * Stand-in written from its callers: something whose views a holder looks up by id.
 */
public interface ViewHost {
    <T extends View> T findViewById(int id);
}
