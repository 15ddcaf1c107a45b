/*
 * Feeds drag touches to a LayerTouchCallback. The down event is copied and kept, and each move is
 * reported as a scroll from that stored down event to the current one, with both distances passed
 * as 0.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 图层拖动监听
 */
public class LayerDragListener implements View.OnTouchListener {

    /**
     * 图层的触摸回调
     */
    public final LayerTouchCallback callback;
    public MotionEvent lastEvent;

    public LayerDragListener(LayerTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while disabled leaves the event unconsumed.
        if (callback == null || callback.isLayerDisabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastEvent = MotionEvent.obtain(event);
                callback.onDown(event);
                callback.onTouchState(v, MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                callback.onScroll(lastEvent, event, 0F, 0F);
                callback.onTouchState(v, MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastEvent = null;
                // Cancel is also reported to the callback as ACTION_UP.
                callback.onTouchState(v, MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }

}
