/*
 * Draws a filled rounded rectangle, optionally with a drop shadow, covering the whole canvas it is
 * drawn on. A single lazily created anti-aliased fill paint carries the color, alpha, shader and
 * shadow, and the setters change that paint and request a redraw.
 */
package shadow;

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

public class RoundRectDrawable extends Drawable {

    public float radius;
    public RectF rect = new RectF();
    /**
     * Created on first use by getPaint and null until then, so reach it through getPaint.
     */
    public Paint paint;

    public Paint getPaint(){
        if(paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.TRANSPARENT);
        }
        return paint;
    }

    public RoundRectDrawable(){

    }

    public RoundRectDrawable(float round_size){
        radius = round_size;
    }

    public RoundRectDrawable(float round_size, int color){
        radius = round_size;
        getPaint().setColor(color);
    }

    public RoundRectDrawable(float round_size,
                             int inside_color,
                             float shadow_radius,
                             float shadow_dx,
                             float shadow_dy,
                             @ColorInt int shadow_color){
        radius = round_size;
        getPaint().setColor(inside_color);
        // The shadow is set only when the fill and shadow colors are both non-transparent and the
        // blur radius is positive, unlike setShadow, which applies its arguments as given.
        if(inside_color != Color.TRANSPARENT
                && shadow_color != Color.TRANSPARENT
                && shadow_radius > 0){
            getPaint().setShadowLayer(shadow_radius,shadow_dx,shadow_dy,shadow_color);
        }
    }

    public float getRadius() {
        return radius;
    }

    public void setColor(int color){
        getPaint().setColor(color);
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Uses the canvas size rather than getBounds, and draws nothing when either side is zero.
        rect.set(0,0, canvas.getWidth(), canvas.getHeight());
        if(rect.isEmpty()){
            return;
        }
        float size = radius;
        // Caps the corner radius at the shorter side: on a 40 by 20 canvas, a radius of 50 becomes
        // 20.
        if(size > (Math.min(canvas.getWidth(), canvas.getHeight()))){
            size = Math.min(canvas.getWidth(), canvas.getHeight());
        }
        canvas.drawRoundRect(rect, size, size, getPaint());
    }

    @Override
    public void setAlpha(int alpha) {
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of the paint's color.
        return PixelFormat.TRANSLUCENT;
    }

    public void setShader(Shader shader) {
        getPaint().setShader(shader);
        invalidateSelf();
    }

    public void setShadow(float shadow_radius,
                          float shadow_dx,
                          float shadow_dy,
                          @ColorInt int shadow_color){
        getPaint().setShadowLayer(shadow_radius,shadow_dx,shadow_dy,shadow_color);
        invalidateSelf();
    }
}
