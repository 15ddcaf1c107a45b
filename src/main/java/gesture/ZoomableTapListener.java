package gesture;

import android.view.GestureDetector;

import cn.quavatro.image.engine.fresco.zoomable.ZoomableDraweeView;

/**
 * Stand-in (written for the build): the tap listener that a ZoomableDraweeView is given; it keeps
 * the view it serves. Subclasses decide what a tap does.
 */
public class ZoomableTapListener extends GestureDetector.SimpleOnGestureListener {

    public final ZoomableDraweeView draweeView;

    public ZoomableTapListener(ZoomableDraweeView view) {
        this.draweeView = view;
    }

    public ZoomableDraweeView getDraweeView() {
        return draweeView;
    }
}
