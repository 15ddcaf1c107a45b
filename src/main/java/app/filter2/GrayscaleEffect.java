/*
 * Returns a grayscale copy of a bitmap, drawn into a new ARGB_8888 bitmap of the same size through
 * a color filter.
 */
package app.filter2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.filter.BitmapFilter;

/**
 * 黑白样式
 */
public class GrayscaleEffect extends BitmapFilter {

    public GrayscaleEffect() {
        super(0);
    }

    @Override
    public Bitmap process(Bitmap bitmapOriginal) {
        Bitmap myBitmap = Bitmap.createBitmap(bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        ColorMatrix cm = new ColorMatrix();
        // Zero saturation sets each pixel's red, green and blue to the same weighted luminance and
        // keeps alpha.
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmapOriginal, 0, 0, paint);
        return myBitmap;
    }
}
