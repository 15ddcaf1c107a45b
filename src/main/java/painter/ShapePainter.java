package painter;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import app.layer.CustomShapeLayer;

/**
 * Stand-in (written for the build): draws a custom shape layer inside its content box. prepare builds the
 * shape's path from the layer's size and values; draw fills it with the layer's fill colour and strokes it with
 * its stroke colour, width and dashes. Colours keep the paint's own alpha (the layer's alpha) on top.
 */
public abstract class ShapePainter {

    protected Path path;

    public void prepare(CustomShapeLayer layer) {
        path = layer == null ? null : buildPath(Math.max(0, layer.getContentW()), Math.max(0, layer.getContentH()), layer);
    }

    public boolean isPrepared() {
        return path != null;
    }

    public void release() {
        path = null;
    }

    public void draw(Canvas canvas, Paint paint, CustomShapeLayer layer) {
        if (path == null || layer == null) return;
        int alpha = paint.getAlpha();
        if (hasFill() && alphaOf(layer.getFill()) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(withAlpha(layer.getFill(), alpha));
            canvas.drawPath(path, paint);
        }
        if (layer.getStroke_width() > 0.0001f && alphaOf(layer.getStroke_color()) != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(layer.getStroke_width());
            paint.setColor(withAlpha(layer.getStroke_color(), alpha));
            paint.setPathEffect(layer.isStrokeDashedValid() ? new DashPathEffect(layer.getStroke_dashed(), 0) : null);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(alpha);
    }

    /**
     * The shape's outline in a w x h box.
     */
    protected abstract Path buildPath(float w, float h, CustomShapeLayer layer);

    protected boolean hasFill() {
        return true;
    }

    private static int alphaOf(int color) {
        return color >>> 24;
    }

    private static int withAlpha(int color, int alpha) {
        int a = alphaOf(color) * alpha / 255;
        return (a << 24) | (color & 0x00FFFFFF);
    }
}
