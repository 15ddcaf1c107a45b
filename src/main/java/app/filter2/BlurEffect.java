/*
 * Blurs a bitmap by drawing it shrunk by scale, blurring the small copy with RenderScript or,
 * failing that, StackBlur, and scaling the result back to the input size. Intensity sets both the
 * blur radius and the shrink factor.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import app.blur.RenderScriptBlur;
import app.blur.StackBlur;
import app.filter.BitmapFilter;

import app.AppContext;

/**
 * 模糊滤镜
 */
public class BlurEffect extends BitmapFilter {
    public int radius;
    public int scale;

    public BlurEffect(int intensity) {
        super(intensity);
        // Up to 50, intensity sets the radius to half its value, clamped to 1..25: 30 gives 15,
        // and 80 gives 25.
        this.radius = Math.max(Math.min((intensity > 50 ? 50 : intensity) / 2, 25), 1);
        // Only intensity above 50 shrinks the image: 80 gives (80 - 50) / 5 = 6, while 50 or less
        // gives 0, which is raised to 1.
        this.scale = Math.max(Math.min((intensity > 50 ? (intensity - 50) : 0) / 5, 10), 1);
    }

    @Override
    public Bitmap process(Bitmap bitmapOriginal) {
        if (bitmapOriginal == null || bitmapOriginal.isRecycled()) {
            return null;
        }
        int width = bitmapOriginal.getWidth();
        int height = bitmapOriginal.getHeight();
        Bitmap originalMini = Bitmap.createBitmap(width / scale, height / scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalMini);
        canvas.scale(1f / scale, 1f / scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmapOriginal, 0, 0, paint);
        Bitmap original = null;
        try {
            original = RenderScriptBlur.blur(AppContext.getContext(), originalMini, radius);
        } catch (RSRuntimeException ex) {
            // RenderScript unavailable: fall back to the software blur
            original = StackBlur.blur(originalMini, radius, true);
        }
        Bitmap originalBlur = Bitmap.createScaledBitmap(original, width, height, true);
        original.recycle();
        return originalBlur;
    }
}
