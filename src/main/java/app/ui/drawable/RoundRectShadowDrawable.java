/*
 * Draws a rounded rectangle that fills its bounds, inset where a shadow layer is set so that the
 * blur and its offset stay inside. The paint is created lazily as transparent fill and carries
 * color, shader and shadow. The stored shadow radius and offsets exist only to compute that inset
 * in draw. The corner radius is kept separately and clamped at draw time.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fills its bounds with a rounded rectangle drawn with the paint's color or shader, and
 * optionally a shadow layer.
 */
public class RoundRectShadowDrawable extends Drawable
{
    public Paint paint;
    public RectF rect = new RectF();
    public float radius;
    /**
     * Stays 0 unless a shadow is applied, and in that case draw does not inset the rectangle.
     */
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;

    public Paint getPaint()
    {
        if (this.paint == null)
        {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(Color.TRANSPARENT);
        }

        return paint;
    }

    public float getRadius()
    {
        return radius;
    }

    public void setColor(int color)
    {
        getPaint().setColor(color);
        invalidateSelf();
    }

    public RoundRectShadowDrawable()
    {
    }

    public RoundRectShadowDrawable(float radius)
    {
        this.radius = radius;
    }

    public RoundRectShadowDrawable(float radius, int color)
    {
        this.radius = radius;
        getPaint().setColor(color);
    }

    public RoundRectShadowDrawable(float radius, int color, float shadowRadius, float shadowDx, float shadowDy, @ColorInt int shadowColor)
    {
        this.radius = radius;
        getPaint().setColor(color);

        // The shadow is skipped for a transparent fill, a transparent shadow or a non-positive
        // radius, so the inset fields then stay 0.
        if (color != Color.TRANSPARENT && shadowColor != Color.TRANSPARENT && shadowRadius > 0)
        {
            getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            this.shadowRadius = shadowRadius;
            this.shadowDx = shadowDx;
            this.shadowDy = shadowDy;
        }
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        // Sized from getBounds(), leaving room for the shadow.
        rect.set(getBounds());
        if (shadowRadius > 0)
        {
            // Each side is inset by the blur minus the offset toward it, never by less than 0:
            // shadowRadius 8 with dy 4 moves top by 4 and bottom by 12; with dx 10, left moves by
            // 0 and right by 18.
            rect.left += Math.max(0, shadowRadius - shadowDx);
            rect.top += Math.max(0, shadowRadius - shadowDy);
            rect.right -= Math.max(0, shadowRadius + shadowDx);
            rect.bottom -= Math.max(0, shadowRadius + shadowDy);
        }

        // A zero-width or zero-height area draws nothing.
        if (rect.isEmpty())
            return;

        // Rect 100x40 with radius 60 draws with 40; with radius 10 it keeps 10.
        float radius = Math.min(rect.width(), rect.height());

        // Corner radius is capped at the shorter side
        if (!(this.radius > radius))
            radius = this.radius;

        canvas.drawRoundRect(rect, radius, radius, getPaint());
    }

    public void setShader(Shader shader)
    {
        getPaint().setShader(shader);
        invalidateSelf();
    }

    /**
     * Unlike the full constructor, this applies the shadow whatever the colors are; a radius of 0
     * or less leaves the rectangle uninset.
     */
    public void setShadow(float shadowRadius, float shadowDX, float shadowDY, @ColorInt int shadowColor)
    {
        getPaint().setShadowLayer(shadowRadius, shadowDX, shadowDY, shadowColor);
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDX;
        this.shadowDy = shadowDY;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Does not invalidate, so the new alpha shows on the next redraw.
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
