package app.edit;

import android.view.MotionEvent;

/**
 * Touch gate whose base version accepts every MotionEvent by returning true.
 */
public class TouchFilter {
    public boolean allowTouch(MotionEvent event) {
        return true;
    }
}
