package painter;

import android.graphics.Path;

import app.layer.CustomShapeLayer;

/**
 * Stand-in (written for the build): a line through the middle of the box, across the longer side; only the
 * stroke is drawn.
 */
public class LinePainter extends ShapePainter {

    @Override
    protected Path buildPath(float w, float h, CustomShapeLayer layer) {
        Path path = new Path();
        if (w >= h) {
            path.moveTo(0, h / 2f);
            path.lineTo(w, h / 2f);
        } else {
            path.moveTo(w / 2f, 0);
            path.lineTo(w / 2f, h);
        }
        return path;
    }

    @Override
    protected boolean hasFill() {
        return false;
    }
}
