/*
 * Paints a bitmap's visible pixels with one translucent color whose opacity comes from intensity,
 * and returns the result as a new bitmap.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import app.filter.BitmapFilter;

public class TintEffect extends BitmapFilter {
    public int color;

    public TintEffect(int intensity, int color) {
        super(intensity);
        // Intensity is treated as a percentage: 40 gives (int)(40 * 2.55) = 102 as the alpha.
        int alpha = (int) (Math.max(Math.min(intensity, 255), 0) * 2.55f);
        this.color = (alpha << 24) | (color & 0xFFFFFF);
    }

    @Override
    public String getCacheKey() {
        return this.color + "_" + super.getCacheKey();
    }

    @Override
    public Bitmap process(Bitmap bitmapOriginal) {
        Bitmap myBitmap = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP draws the tint only where the source has coverage, so transparent areas stay
        // transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmapOriginal, 0, 0, paint);
        return myBitmap;
    }
}
