package painter;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Stand-in (written for the build): draws one item of a navigator strip and measures it. status is the item's
 * state in the strip, percent the progress (0..1) of the transition towards the selected look.
 */
public interface ItemPainter<T> {

    void draw(Canvas canvas, int status, T item, RectF rect, float[] attr, float percent);

    float[] measure(int status, T item);
}
