package he;

import android.graphics.Rect;

/**
 * Rect helpers for the view outline providers.
 */
public final class RectUtils {

    /**
     * The bounds of the oval that fills rect: a sorted copy, so an inverted rect still gives an oval.
     */
    public static Rect toOvalBounds(Rect rect) {
        Rect bounds = new Rect(rect);
        bounds.sort();
        return bounds;
    }
}
