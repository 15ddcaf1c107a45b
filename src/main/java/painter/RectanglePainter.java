package painter;

import android.graphics.Path;

import app.layer.CustomShapeLayer;

/**
 * Stand-in (written for the build): a rectangle with the layer's corner radii (top-left, top-right,
 * bottom-left, bottom-right), the stroke drawn inside the box.
 */
public class RectanglePainter extends ShapePainter {

    @Override
    protected Path buildPath(float w, float h, CustomShapeLayer layer) {
        float s = layer.getStroke_width() > 0 ? layer.getStroke_width() / 2f : 0;
        float[] r = layer.getRounding();
        Path path = new Path();
        path.addRoundRect(s, s, w - s, h - s, new float[]{r[0], r[0], r[1], r[1], r[3], r[3], r[2], r[2]}, Path.Direction.CW);
        return path;
    }
}
