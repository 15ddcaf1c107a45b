// Stand-in for the PhotoDraweeView library, which is not served: a Fresco SimpleDraweeView that can be zoomed (pinch, double tap) and panned while its matrix is enabled.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Zoom is held between 1 and 3 here, and the library's setters for minimum and maximum scale and
 * its photo-tap and view-tap listeners are absent.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3.0f;

    private final Matrix matrix = new Matrix();
    private float scale = 1.0f;
    private boolean enableDraweeMatrix = true;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1.0f) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1.0f) {
                    resetZoom();
                } else {
                    zoomBy(2.0f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** While disabled, the image is shown unzoomed and touches are not taken. */
    public void setEnableDraweeMatrix(boolean enable) {
        enableDraweeMatrix = enable;
        invalidate();
    }

    /** A new image has arrived: it is shown unzoomed. */
    public void update(int imageWidth, int imageHeight) {
        // Both sizes are ignored, while the library uses them to find where the image sits inside
        // the view; here zoom is only reset.
        resetZoom();
    }

    private void resetZoom() {
        matrix.reset();
        scale = 1.0f;
        invalidate();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        scale = target;
        matrix.postScale(applied, applied, focusX, focusY);
        keepInView();
        invalidate();
    }

    /** Moves the zoomed content back so that it always covers the whole view. */
    private void keepInView() {
        // Bounds span the whole view rather than the displayed image, so a letterboxed image pans
        // as if it filled the view.
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        float dx = bounds.left > 0 ? -bounds.left : (bounds.right < getWidth() ? getWidth() - bounds.right : 0);
        float dy = bounds.top > 0 ? -bounds.top : (bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0);
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraweeMatrix) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(scale > 1.0f);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!enableDraweeMatrix || matrix.isIdentity()) {
            super.onDraw(canvas);
            return;
        }
        int saved = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
