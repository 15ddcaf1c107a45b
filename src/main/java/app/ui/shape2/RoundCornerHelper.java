/*
 * Gives a view a rounded, optionally shadowed background and clips its content to the same shape.
 * loadAttributes or setShadow stores the radius and builds the fill paint. updateBounds derives
 * the padded rectangle and clip path from the view size, and draw paints the background and then
 * clips. updateBounds must run after the radius is set, since the path is built from it.
 */
package app.ui.shape2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mh.shortx.R;

import app.media.MediaUtils;

import app.util.AppUtils;

public class RoundCornerHelper {
    public Path path;
    public Paint paint;
    public float radius;
    public RectF bounds = new RectF();

    public void draw(@NonNull View parent, @NonNull Canvas canvas) {
        if (null != this.paint && !this.bounds.isEmpty()) {
            // Caps the corner radius at the smaller canvas side, so a radius of 40 on a 300x30
            // canvas becomes 30.
            float r = Math.min(this.radius, (float) Math.min(canvas.getWidth(), canvas.getHeight()));
            canvas.drawRoundRect(bounds, r, r, this.paint);
        }
        // The background is drawn before clipping so its shadow is not cut off, and anything drawn
        // afterwards stays inside the rounded path.
        if (null != this.path && !this.path.isEmpty()) canvas.clipPath(this.path, Region.Op.INTERSECT);
    }

    public void setShadow(@NonNull View parent, float radius, int backgroundColor, int shadowColor, float shadowSize, float shadowOffsetX, float shadowOffsetY) {
        this.radius = radius;
        // A zero background colour leaves paint null, so draw skips both background and shadow.
        if (backgroundColor != 0) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            if (shadowSize > 0 && shadowColor != 0) {
                // Below Android P the view is switched to a software layer so the paint's shadow
                // layer is rendered.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                paint.setShadowLayer(shadowSize, shadowOffsetX, shadowOffsetY, shadowColor);
            }
        }
    }

    public void loadAttributes(@NonNull View parent, Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) return;

        // init attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ElevationLayout);

        // Missing attributes fall back to the navigation colour, a 5 dp radius and a 3 dp shadow
        // with no offset.
        int backgroundColor = a.getColor(0, context.getResources().getColor(cn.quavatro.ui.R.color.colorNavigation));
        int shadowColor = a.getColor(2, 0x12121212);
        float radius = a.getDimension(1, AppUtils.dpToPx(5.0f));
        float shadowSize = a.getDimension(3, AppUtils.dpToPx(3.0f));
        float shadowOffsetX = a.getDimension(4, 0);
        float shadowOffsetY = a.getDimension(5, 0);
        a.recycle();

        this.setShadow(parent, radius, backgroundColor, shadowColor, shadowSize, shadowOffsetX, shadowOffsetY);
        if (backgroundColor != 0) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            if (shadowSize > 0 && shadowColor != 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                paint.setShadowLayer(shadowSize, shadowOffsetX, shadowOffsetY, shadowColor);
            }
        }
    }

    public void updateBounds(@NonNull View parent, int right, int bottom) {
        bounds.set(parent.getPaddingLeft(), parent.getPaddingTop(), right - parent.getPaddingRight(), bottom - parent.getPaddingBottom());
        // A radius of zero or less yields no path, so draw skips clipping; the path is built at
        // the origin and then offset by the padding to line up with bounds.
        this.path = this.radius > 0 ? MediaUtils.roundedRectPathFromArray(bounds.width(), bounds.height(), new float[]{radius, radius, radius, radius}) : null;
        if (this.path != null) this.path.offset(parent.getPaddingLeft(), parent.getPaddingTop());
    }
}
