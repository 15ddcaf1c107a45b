/*
 * Decodes the part of an image at a content Uri that a normalized crop rectangle selects, honoring
 * the image's EXIF orientation and a free crop rotation, at a resolution bounded by the view size.
 * decodeBitmap reads the orientation, wraps a BitmapRegionDecoder in RegionDecoder and hands it to
 * decodeClipped. decodeClipped converts the crop to pixels of the upright image and passes each
 * region to decodeRegion, which picks a power-of-two sample size. RegionDecoder.decodeRotated then
 * maps the region into the stored pixel layout and rotates the result upright. Other methods
 * compute fit or focus crops, read image sizes, and mask or flip bitmaps, recycling the input
 * bitmap they replace.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import app.AppContext;
import log.Logger;
import app.media.ExifReader;
import app.style.CropRect;
import app.util.IoUtils;

/**
 * 位图加载管理器
 */
public class BitmapLoader {
    //<editor-fold desc="Decode">

    public static int computeSampleSize(int crop, int target) {
        // Doubles the factor while half the length still exceeds the target, so the sampled length
        // stays at least the target: crop 5000 and target 1080 give 2500 -> 2, then 1250 -> 4,
        // then 625 stops, returning 4 (5000 / 4 = 1250).
        int sampleSize = 1;
        int halfLen = crop / 2;
        while (halfLen > target) {
            sampleSize *= 2;
            halfLen /= 2;
        }
        return sampleSize;
    }

    /**
     * 读取旋转角度后按裁切区域解码图片
     */
    public Bitmap decodeBitmap(Context context, Uri uri, float width, float height, CropRect crop) {
        InputStream inputStream = null;
        RegionDecoder decoder = null;
        try {
            // The region decoder consumes this stream, so readRotation opens a second one for the
            // orientation; any failure here or while decoding is logged and the method returns
            // null.
            inputStream = context.getContentResolver().openInputStream(uri);
            decoder = new RegionDecoder(BitmapRegionDecoder.newInstance(inputStream, false), readRotation(context, uri));
            return decodeClipped(decoder, width, height, crop);
        } catch (Exception e) {
            Logger.log("clipped Exception", e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            // The region decoder is released once decoding has finished; the returned bitmap is a
            // separate object.
            if (decoder != null) {
                try {
                    decoder.recycleDecoder();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    public Bitmap loadBitmap(Uri uri, float width, float height, CropRect crop) {
        return decodeBitmap(AppContext.getContext(), uri, width, height, crop);
    }

    public Bitmap decodeClipped(RegionDecoder decoder, float viewWidth, float viewHeight, CropRect crop) throws Exception {
        int rotatedWidth = decoder.getRotatedWidth();
        int rotatedHeight = decoder.getRotatedHeight();
        // A missing crop becomes a centered crop of the upright image with the view's aspect
        // ratio; an invalid one is reset to that in place, which changes the caller's object.
        if (crop == null) {
            crop = computeFitRect(rotatedWidth, rotatedHeight, viewWidth, viewHeight);
        } else if (!crop.isValid()) {
            crop.reset(computeFitRect(rotatedWidth, rotatedHeight, viewWidth, viewHeight));
        }
        if (Math.abs(crop.rotation % 360f) < 0.01) { // 旋转角度接近0时，直接按区域解码
            int originWidth = rotatedWidth;
            int originHeight = rotatedHeight;
            // Crop fractions scale to upright-image pixels, and the longer view side, capped at
            // 1920, bounds the decoded size.
            return decodeRegion(decoder, new Rect(
                            (int) (crop.left * originWidth),
                            (int) (crop.top * originHeight),
                            (int) (crop.right * originWidth),
                            (int) (crop.bottom * originHeight)),
                    (int) Math.min(1920, Math.max(viewWidth, viewHeight)));
        }
        // 创建目标图片
        float[] keyPoint;
        // The crop is rotated about the image center by the inverse angle and replaced by its
        // bounding box, the smallest upright area holding every source pixel the rotated crop
        // needs.
        keyPoint = new float[]{rotatedWidth / 2.0f, rotatedHeight / 2.0f};
        RectF rectVertex = new RectF(
                crop.left * rotatedWidth,
                crop.top * rotatedHeight,
                crop.right * rotatedWidth,
                crop.bottom * rotatedHeight
        ),
                rotatedVertex = new RectF(rectVertex);
        rotatedVertex.offset(-keyPoint[0], -keyPoint[1]);
        rotateRectPoints(rotatedVertex, -crop.rotation);
        rotatedVertex.offset(keyPoint[0], keyPoint[1]);
        // The size limit grows by the ratio of bounding box to crop, so the part that is finally
        // kept still reaches roughly the view resolution.
        Bitmap source = decodeRegion(
                decoder,
                new Rect(
                        (int) rotatedVertex.left,
                        (int) rotatedVertex.top,
                        (int) rotatedVertex.right,
                        (int) rotatedVertex.bottom),
                (int) Math.min(1920,
                        Math.max(
                                rotatedVertex.width() / rectVertex.width() * viewWidth,
                                rotatedVertex.height() / rectVertex.height() * viewHeight))
        );
        // The output has the crop's full pixel size rather than the view size, so a subsampled
        // source is scaled back up when drawn.
        Bitmap target = Bitmap.createBitmap((int) rectVertex.width(), (int) rectVertex.height(), source.getConfig());
        Canvas canvas = new Canvas(target);
        canvas.rotate(crop.rotation, target.getWidth() / 2.0f, target.getHeight() / 2.0f);
        // The destination rectangle extends past the target on each side by half the size
        // difference, keeping the crop centered: a 100x100 crop at 45 degrees has a bounding box
        // of about 141.4, so the offset is (141.4 - 100) / 100 * 0.5 * 100 = 20.7 and the
        // destination is (-20.7, -20.7, 120.7, 120.7).
        float offsetWidth = (rotatedVertex.width() - rectVertex.width()) / rectVertex.width() * 0.5f * target.getWidth();
        float offsetHeight = (rotatedVertex.height() - rectVertex.height()) / rectVertex.height() * 0.5f * target.getHeight();
        rotatedVertex.set(-offsetWidth, -offsetHeight, target.getWidth() + offsetWidth, target.getHeight() + offsetHeight);

        canvas.drawBitmap(
                source,
                new Rect(0, 0, source.getWidth(), source.getHeight()),
                rotatedVertex,
                new Paint(Paint.ANTI_ALIAS_FLAG));
        // The source is only a temporary piece and is recycled once drawn.
        if (!source.isRecycled()) {
            source.recycle();
        }
        source = null;
        return target;
    }

    public Bitmap decodeRegion(RegionDecoder decoder, Rect region, int maxSize) {
        // A non-positive limit falls back to 1080. Example: a 3000x2000 region with limit 1080
        // gets inSampleSize 2 and decodes to 1500x1000.
        if (maxSize < 1) {
            maxSize = 1080;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0 && (region.width() > maxSize || region.height() > maxSize)) {// 区域超出上限时，重新计算inSampleSize
            options.inSampleSize = BitmapLoader.computeSampleSize(Math.max(region.width(), region.height()), maxSize);
        }
        return decoder.decodeRotated(region, options);
    }

    /**
     * left+top左上，right+bottom右下，
     *
     * @return 裁切区域 取值区间 { 0.0f <= 值 <= 1.0f }
     */
    public CropRect computeFitRect(float view, float viewHeight, float image, float imageHeight) {
        // The first pair is the size being cropped and the second pair is the target shape, as
        // decodeClipped passes them; the side that is too long is trimmed equally at both ends.
        // Example: a 1000x1000 image and a 200x100 view give 2 > 1, delta = (1 - 1000 / 200 * 100
        // / 1000) / 2 = 0.25, so the crop is (0, 0.25, 1, 0.75), a 1000x500 region with the view's
        // 2:1 shape.
        CropRect crop = new CropRect();
        float deltaValue;
        if (image / imageHeight > view * 1.0f / viewHeight) {
            deltaValue = (1.0f - view / image * imageHeight / viewHeight) / 2.0f;
            crop.reset(0.0f, deltaValue, 1.0f, 1.0f - deltaValue);
        } else {
            deltaValue = (1.0f - viewHeight / imageHeight * image / view) / 2.0f;
            crop.reset(deltaValue, 0.0f, 1.0f - deltaValue, 1.0f);
        }
        return crop;
    }

    /**
     * 按焦点偏移裁切区域，偏移量不超出图片范围
     */
    public CropRect computeFocusRect(int[] imageSize, float[] focus, float view, float viewHeight) {
        CropRect crop = null;
        // Returns null unless both arrays hold exactly two values.
        if (focus != null && focus.length == 2
                && imageSize != null && imageSize.length == 2) {
            float scaleX = imageSize[0] * 1f / imageSize[1];
            crop = new CropRect();
            float deltaValue;
            float offset;
            // A view wider than the image trims top and bottom, otherwise left and right; the
            // focus moves the window away from center but is clamped to the trimmed margin, so the
            // crop stays within 0..1. Example: square image and 200x100 view give margin 0.25;
            // focus y 0.9 gives offset 0.4, clamped to 0.25, so the crop is (0, 0.5, 1, 1).
            if (view / viewHeight > scaleX) {
                deltaValue = (1.0f - imageSize[0] / view * viewHeight / imageSize[1]) / 2.0f;
                offset = focus[1] - 0.5f;
                if (Math.abs(offset) > deltaValue) {
                    offset = offset > 0 ? deltaValue : -deltaValue;
                }
                crop.reset(0.0f, deltaValue + offset, 1.0f, 1.0f - deltaValue + offset);
            } else {
                deltaValue = (1.0f - imageSize[1] / viewHeight * view / imageSize[0]) / 2.0f;
                offset = focus[0] - 0.5f;
                if (Math.abs(offset) > deltaValue) {
                    offset = offset > 0 ? deltaValue : -deltaValue;
                }
                crop.reset(deltaValue + offset, 0.0f, 1.0f - deltaValue + offset, 1.0f);
            }
        }
        return crop;
    }

    /**
     * 绕坐标原点旋转矩形的四个顶点，并把矩形更新为其外接矩形
     */
    public float[][] rotateRectPoints(RectF rectf, float inRotate) {
        // Uses x' = x cos - y sin and y' = x sin + y cos about (0, 0), so callers first shift the
        // rectangle to put the pivot at the origin; at 90 degrees a corner (x, y) moves to (-y,
        // x). The returned corners are ordered top-left, top-right, bottom-right, bottom-left of
        // the input.
        float cosRotation = (float) Math.cos((float) Math.toRadians(inRotate)),
                sinRotation = (float) Math.sin((float) Math.toRadians(inRotate));
        float[][] points = new float[][]{
                {0, 0},
                {0, 0},
                {0, 0},
                {0, 0}
        };
        // 左上
        points[0][0] = rectf.left * cosRotation - rectf.top * sinRotation;
        points[0][1] = rectf.left * sinRotation + rectf.top * cosRotation;
        // 右上
        points[1][0] = rectf.right * cosRotation - rectf.top * sinRotation;
        points[1][1] = rectf.right * sinRotation + rectf.top * cosRotation;
        // 右下
        points[2][0] = rectf.right * cosRotation - rectf.bottom * sinRotation;
        points[2][1] = rectf.right * sinRotation + rectf.bottom * cosRotation;
        // 左下
        points[3][0] = rectf.left * cosRotation - rectf.bottom * sinRotation;
        points[3][1] = rectf.left * sinRotation + rectf.bottom * cosRotation;

        // Seeding every edge from the first corner lets the min/max loop yield the bounding box of
        // the four rotated corners.
        rectf.left = rectf.right = points[0][0];
        rectf.top = rectf.bottom = points[0][1];
        for (int i = 0; i < 4; i++) {
            rectf.left = Math.min(points[i][0], rectf.left);
            rectf.right = Math.max(points[i][0], rectf.right);
            rectf.top = Math.min(points[i][1], rectf.top);
            rectf.bottom = Math.max(points[i][1], rectf.bottom);
        }
        return points;
    }

    public int readRotation(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // Any failure yields 0, so the image is treated as unrotated.
            return ExifReader.readOrientation(inputStream);
        } catch (Exception e) {
            Logger.log("getBitmapRotate Exception", e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="Query">

    /**
     * 原图尺寸
     */
    public int[] readImageSize(Context context, Uri uri) {
        // Stays null if opening or reading the stream throws.
        int[] imageSize = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            imageSize = readSizeFromStream(inputStream);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return imageSize;
    }

    public int[] readSizeFromStream(@NonNull InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public int[] readSizeFromFile(@NonNull String filePath) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 只读取尺寸，不生成bitmap
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static class RegionDecoder {
        public final int rotation;
        public final BitmapRegionDecoder decoder;

        /**
         * A null decoder is rejected with IOException, which decodeBitmap catches and turns into a
         * null result. The rotation is stored normalized, so -90 becomes (-90 + 360) % 360 = 270.
         */
        public RegionDecoder(BitmapRegionDecoder decoder, int rotation) throws IOException {
            if (decoder == null) {
                throw new IOException("uri 读取失败!");
            }
            this.decoder = decoder;
            // 归一化到 [0, 360)
            this.rotation = (rotation % 360 + 360) % 360;
        }

        //<editor-fold desc="smart capture">
        public final InputStream openStream(Context context, Uri uri) {
            InputStream inputStream;
            try {
                // Returns null instead of throwing when the Uri cannot be opened.
                inputStream = context.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                Logger.log("clipped Exception", e.getLocalizedMessage());
                inputStream = null;
            }
            return inputStream;
        }

        public int getRotatedWidth() {
            // A quarter turn swaps the stored width and height, so these getters report the
            // upright image's dimensions.
            return rotation % 180 == 0 ? decoder.getWidth() : decoder.getHeight();
        }

        public int getRotatedHeight() {
            return rotation % 180 == 0 ? decoder.getHeight() : decoder.getWidth();
        }

        public Bitmap decodeRotated(Rect region, BitmapFactory.Options options) {
            Rect newRegion;
            int width, height;
            // The region is given in upright coordinates and is mapped back to the stored layout
            // before decoding. For 90 degrees the upright width equals the stored height: a stored
            // 400x300 image is 300 wide upright, and upright region (0, 0, 100, 50) maps to stored
            // (0, 200, 50, 300). Any angle other than 90, 180 or 270 keeps the region as given.
            if (rotation % 360 != 0) {
                width = getRotatedWidth();
                height = getRotatedHeight();
                // 暂时只考虑原始图片为矩形，矩形旋转角度为90,270,180
                if (rotation == 180) {
                    newRegion = new Rect(width - region.right, height - region.bottom, width - region.left, height - region.top);
                } else if (rotation == 90) {
                    newRegion = new Rect(region.top, width - region.right, region.bottom, width - region.left);
                } else if (rotation == 270) {
                    newRegion = new Rect(height - region.bottom, region.left, height - region.top, region.right);
                } else {
                    newRegion = region;
                }
            } else {
                newRegion = region;
            }
            Bitmap temporary = decoder.decodeRegion(newRegion, options);
            if (rotation % 360 != 0) {
                // Rotating the decoded piece by the same angle turns it upright; the unrotated
                // bitmap is recycled because only the rotated, filtered copy is returned.
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                Bitmap bitmap = Bitmap.createBitmap(temporary, 0, 0, temporary.getWidth(), temporary.getHeight(), matrix, true);
                if (!temporary.isRecycled()) {
                    temporary.recycle();
                }
                temporary = bitmap;
            }
            return temporary;
        }

        public final boolean isDecoderRecycled() {
            return decoder.isRecycled();
        }

        public void recycleDecoder() {
            decoder.recycle();
        }

        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Mask">

    public Bitmap maskBitmap(Bitmap drawable, Bitmap mask) {
        if (drawable != null && mask != null
                && !drawable.isRecycled() && !mask.isRecycled()) {
            // The mask is first stretched over the whole output, then SRC_IN draws the image only
            // where the mask has alpha, scaled by that alpha. The input image is recycled, while
            // the mask stays with the caller. If either bitmap is null or recycled, the input is
            // returned unchanged.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColor(Color.WHITE);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // 缩放绘制mask
            canvas.drawBitmap(mask,
                    new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                    new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                    paint);
            // 提取遮罩
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(drawable, 0, 0, paint);
            drawable.recycle();
            return bitmap;
        }
        return drawable;
    }
    //</editor-fold>

    //<editor-fold desc="About View">

    public Bitmap flipBitmap(Bitmap sticker, boolean flipH, boolean flipV) {
        if ((flipH || flipV) && sticker != null) {
            Bitmap bitmap;
            Matrix matrix = new Matrix();
            // A negative scale mirrors along that axis; the input is recycled and replaced by the
            // mirrored copy, and with no flip requested the same bitmap comes back.
            matrix.setScale(flipH ? -1.0f : 1.0f, flipV ? -1.0f : 1.0f);
            bitmap = Bitmap.createBitmap(sticker, 0, 0,
                    sticker.getWidth(), sticker.getHeight(), matrix, true);
            sticker.recycle();
            sticker = bitmap;
        }
        return sticker;
    }
    //</editor-fold>
}
