package painter;

import android.graphics.Path;

import app.layer.CustomShapeLayer;

/**
 * Stand-in (written for the build): an oval filling the box, the stroke drawn inside it.
 */
public class OvalPainter extends ShapePainter {

    @Override
    protected Path buildPath(float w, float h, CustomShapeLayer layer) {
        float s = layer.getStroke_width() > 0 ? layer.getStroke_width() / 2f : 0;
        Path path = new Path();
        path.addOval(s, s, w - s, h - s, Path.Direction.CW);
        return path;
    }
}
