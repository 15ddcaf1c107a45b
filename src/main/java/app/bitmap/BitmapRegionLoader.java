/*
 * Decodes one rectangle of an encoded image stream into a Bitmap, given either as pixel bounds or
 * as fractions of the full image size. Both decode methods open a region decoder and downsample by
 * a power of two from calculateSampleSize when the region's longer side exceeds maxDimension. They
 * decode the region, then recycle the decoder in a finally block.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * 位图片段（分区描述）加载器。
 */
public class BitmapRegionLoader {
    public static Bitmap decodeRect(InputStream input, Rect rect, int maxDimension) throws Exception {
        // Any value below 1 becomes 1080, so the later maxDimension > 0 check always holds.
        if (maxDimension < 1) {
            maxDimension = 1080;
        }
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(input, false);
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            if (maxDimension > 0 && (rect.width() > maxDimension || rect.height() > maxDimension)) {
                opt.inSampleSize = calculateSampleSize(Math.max(rect.width(), rect.height()), maxDimension);
            }
            return decoder.decodeRegion(rect, opt);
        } finally {
            // Recycling in finally frees the decoder even when decodeRegion throws.
            decoder.recycle();
        }
    }

    public static Bitmap decodeFraction(InputStream input, float startX, float startY, float endX, float endY, int maxDimension) throws Exception {
        if (maxDimension < 1) {
            maxDimension = 1080;
        }
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(input, false);
        try {
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            int left = (int) (startX * ((float) width));
            int top = (int) (startY * ((float) height));
            // Fractions scale the decoder's full size and are truncated; for a 4000-wide image,
            // startX 0.25 and endX 0.75 give left 1000 and right 3000.
            Rect rect = new Rect(left, top, (int) (((float) width) * endX), (int) (((float) height) * endY));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            if (maxDimension > 0 && (rect.width() > maxDimension || rect.height() > maxDimension)) {
                opt.inSampleSize = calculateSampleSize(Math.max(rect.width(), rect.height()), maxDimension);
            }
            return decoder.decodeRegion(rect, opt);
        } finally {
            decoder.recycle();
        }
    }

    // 按2的幂增大采样率，直到一半尺寸不超过上限
    public static int calculateSampleSize(int value, int maxValue) {
        int sampleSize = 1;
        // Only half the value must fit, so the decoded side can reach up to twice maxValue; for
        // value 5000 and maxValue 1080, half goes 2500, 1250, 625 while the size goes 2 then 4,
        // and the result is 4, decoding to 1250.
        int halfValue = value / 2;
        while (halfValue > maxValue) {
            sampleSize *= 2;
            halfValue /= 2;
        }
        return sampleSize;
    }
}
