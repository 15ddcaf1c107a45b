/*
 * Renders drawing into an off-screen ARGB_8888 bitmap. lockCanvas replaces any earlier bitmap with
 * a fresh one of the requested size and returns a canvas that draws on it, and draw later copies
 * that bitmap onto another canvas at the origin.
 */
package app.canvas2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import app.AppContext;

import app.canvas.CanvasSurface;

/*******************************************************************************
 * 保存canvas内容到Bitmap
 *******************************************************************************/
public class BitmapCanvas implements CanvasSurface {

    public Paint paint = null;
    public Bitmap bitmap = null;

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public Canvas lockCanvas(int width, int height) {
        // Recycling the old bitmap frees its pixel memory before the new one is allocated, so each
        // lock starts from a blank, transparent bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        DisplayMetrics dm = AppContext.get().getResources().getDisplayMetrics();
        // Tagging the bitmap with the screen density keeps it from being rescaled when drawn onto
        // a canvas of that same density.
        bitmap.setDensity(dm.densityDpi);
        return new Canvas(bitmap);
    }

    @Override
    public void unlock() {

    }

    @Override
    public void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public boolean isValid() {
        // Valid as soon as lockCanvas has created a bitmap, until release clears it.
        return bitmap != null;
    }
}
