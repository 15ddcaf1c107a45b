package render;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws between two items of a list navigator while it moves from one to the other (optional: the navigator
 * draws nothing extra without one).
 */
public interface ItemDecorator<T> {

    void decorate(Canvas canvas, int type, T prev, T next, RectF prevRect, RectF nextRect,
                  float[] prevAttribute, float[] nextAttribute, float percent);
}
