/*
 * Shrinks images read from a content Uri, either into a Bitmap or into a file, by decoding at an
 * integer sample size and then re-encoding at a JPEG or PNG quality. The Uri entry points open the
 * content stream twice: once so readBounds can fill a BitmapFactory.Options with size and MIME
 * type, and again for the real decode, because the bounds pass consumes the stream. That same
 * Options object then carries the sample size into decodeAndRecompress or writeCompressed. The
 * size-limited variants decode without quality loss first, then re-encode as JPEG at falling
 * quality until the byte count fits.
 */
package app.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.AppContext;

public class ImageCompressor {
    /**
     * Picks inSampleSize from the bounds already in options. When either side exceeds the request,
     * it starts at the smaller of the rounded height and width ratios, then raises it until the
     * sampled pixel count is at most twice the requested area. Example: a 4000x3000 image
     * requested at 1000x1000 gives ratios 3 and 4, so 3; 12,000,000 / 9 is about 1,333,333, which
     * is under the 2,000,000 cap, so 3 is returned. An image within the request on both sides
     * keeps 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int w, int h) {
        int sampleSize = 1;
        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        if (imgHeight > h || imgWidth > w) {
            final int halfHeight = Math.round((float) imgHeight / (float) h);
            final int halfWidth = Math.round((float) imgWidth / (float) w);
            sampleSize = Math.min(halfHeight, halfWidth);
            float totalPixels = imgWidth * imgHeight;
            float totalReqPixelsCap = w * h * 2;
            while (totalPixels / (float) (sampleSize * sampleSize) > totalReqPixelsCap) {
                ++sampleSize;
            }
        }
        return sampleSize;
    }
    public ImageCompressor(){

    }
    /**
     * Returns the Uri's image decoded at the sample size for requestWidth x requestHeight,
     * recompressed as JPEG at imageQuality when fmt resolves to JPEG and imageQuality is below
     * 100. Returns null when the content can't be opened or decoding fails.
     */
    public Bitmap decodeScaled(Uri data, int requestWidth, int requestHeight, int imageQuality, Bitmap.CompressFormat fmt) {
        InputStream stream = null;
        BitmapFactory.Options outDims  = null;
        try {
            // This first stream serves only the bounds pass and is closed before decoding, since
            // readBounds leaves it consumed.
            stream = AppContext.getContext().getContentResolver().openInputStream(data);
            outDims = readBounds(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream!=null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // outDims stays null only when opening the stream threw, so a missing Uri ends here with
        // null.
        if (outDims == null){
            return  null;
        }
        Bitmap bitmap = null;
        try {
            // A fresh stream is needed because the bounds pass has already read the first one.
            stream = AppContext.getContext().getContentResolver().openInputStream(data);
            if (fmt == null){
                // With no format given, a MIME type containing "png" keeps PNG, and anything else,
                // including an unknown type, becomes JPEG; only JPEG gets the later quality pass.
                fmt = outDims.outMimeType!=null && outDims.outMimeType.toLowerCase().contains("png")? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            }
            bitmap = decodeAndRecompress(stream, outDims,  requestWidth, requestHeight, imageQuality, fmt);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream!=null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;

    }

    /*
     *  decodeWithinSize
     *   先按照请求边界解码, 后进行压缩尽量满足大小需求
     */

    public Bitmap decodeWithinSize(Uri data, int requestWidth, int requestHeight, long size) {
        // A null Uri yields null before any stream is opened.
        if (data == null) {
            return null;
        }

        // PNG at quality 100 makes decodeAndRecompress skip its quality pass, so the loop below
        // starts from the sampled pixels with no earlier JPEG loss.
        Bitmap bitmap = decodeScaled(data, requestWidth, requestHeight, 100,Bitmap.CompressFormat.PNG);
        if (bitmap == null) {
            return null;
        }

        //开始循环逐次变更压缩率，来减小大小
        int quality = 90;
        int offset = 10;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 从90%质量逐渐减少
        while (true) {
            // Resetting drops the previous attempt's bytes so baos.size() measures only the
            // current quality.
            baos.reset();
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (!compressed){
                break;
            }
            //  大小小到不可再降，不再降了，就这样，不满足要求了
            //  不满足下次继续
            quality = quality - offset;
            // quality is lowered before this test, so attempts run at 90, 80, down to 10. After
            // the 20 attempt quality is 10, not below 10, so one more try follows. After the 10
            // attempt it becomes 0, and a result still too large stops the loop.
            if (quality<10 && baos.size() > size){
                break;
            } else if (baos.size() <= size){
                // 释放原图
                if (!bitmap.isRecycled()){
                    // The source bitmap is recycled before returning, so only the bitmap decoded
                    // from the fitting bytes stays alive.
                    bitmap.recycle();
                }
                // IO结束释放
                byte[] bts = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The result is decoded from the fitting JPEG bytes, so its pixels carry that
                // quality's loss while its dimensions match the sampled bitmap.
                return BitmapFactory.decodeByteArray(bts, 0, bts.length);
            }

        }
        try {
            baos.close();
        } catch (Exception e) {
        }
        //不可再降或压缩读取失败，直接返回NULL

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Decodes stream with boundsOptions, which must already hold outWidth and outHeight from
     * readBounds. The options object is changed in place: it is switched out of bounds-only mode
     * and given the computed sample size.
     */
    public Bitmap decodeAndRecompress(InputStream stream, BitmapFactory.Options boundsOptions, int requestWidth, int requestHeight, int imageQuality, Bitmap.CompressFormat fmt) {
        if (stream == null) {
            return null;
        }
        // reset
        boundsOptions.inJustDecodeBounds = false;
        // sample
        boundsOptions.inSampleSize = calculateSampleSize(boundsOptions, requestWidth, requestHeight);
        // 解码输出
        Bitmap outBitmap = null;
        try {
            // Decoding exceptions are swallowed and leave outBitmap null, which the caller then
            // receives.
            outBitmap = BitmapFactory.decodeStream(stream, null, boundsOptions);
        } catch (Exception e) {
            //ignore
        }

        // 只有是JPG的时候才处理质量压缩
        if (outBitmap != null && Bitmap.CompressFormat.JPEG == fmt && imageQuality < 100) {
            // The bytes encoded at imageQuality are decoded again so the returned bitmap shows the
            // quality loss. If compress returns false, the decoded bitmap is returned unchanged.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (outBitmap.compress(fmt, imageQuality, baos)) {
                byte[] bts = baos.toByteArray();
                if (!outBitmap.isRecycled()) {
                    outBitmap.recycle();
                }
                // 重新解码输出
                outBitmap = BitmapFactory.decodeByteArray(bts, 0, bts.length);
            }
            try {
                baos.close();
            } catch (Exception e) {
                // ignore
            }
        }

        return outBitmap;
    }

    /**
     * Writes the Uri's image to outFile at the sample size for the request and at imageQuality,
     * using the same two-open pattern as decodeScaled. Returns false when the content can't be
     * opened, otherwise writeCompressed's result.
     */
    public boolean compressToFile(Uri data, File outFile,  int requestWidth, int requestHeight, int imageQuality, Bitmap.CompressFormat fmt) {
        InputStream is = null;
        BitmapFactory.Options outDims = null;
        try {
            is = AppContext.getContext().getContentResolver().openInputStream(data);
            outDims = readBounds(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (outDims == null) {
            return  false;
        }
        boolean result = false;
        try {
            is = AppContext.getContext().getContentResolver().openInputStream(data);
            if (fmt == null) {
                fmt = outDims.outMimeType != null &&
                        outDims.outMimeType.toLowerCase().contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            }
            result = writeCompressed(is, outDims, outFile, requestWidth, requestHeight, imageQuality, fmt);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Runs the same quality descent as decodeWithinSize, but writes the first JPEG encoding at or
     * under size bytes to outFile instead of decoding it. Returns false on null arguments, a
     * failed decode, a failed compress, or when quality 10 is still too large.
     */
    public boolean compressToFileWithinSize(Uri data, File outFile, int requestWidth, int requestHeight, long size) {
        if (data == null || outFile == null) {
            return  false;
        }

        //开始压缩，参数
        Bitmap bitmap = decodeScaled(data,requestWidth,requestHeight,100, Bitmap.CompressFormat.PNG);
        if (bitmap == null) {
            return  false;
        }

        //开始循环逐次变更压缩率，来减小大小
        int quality = 90;
        int offset = 10;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 从90%质量逐渐减少
        while (true) {
            baos.reset();
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (!compressed){
                break;
            }
            //  大小小到不可再降，不再降了，就这样，不满足要求了
            //  不满足下次继续
            quality = quality - offset;
            if (quality<10 && baos.size() > size){
                break;
            } else if (baos.size() <= size){
                boolean result = false;

                //先删除文件在写入
                FileOutputStream fileOutputStream = null;
                try {
                    //创建文件-先删除在写入
                    if (outFile.exists()) {
                        // An existing file is replaced, not appended to. Any exception while
                        // writing deletes the partial file and leaves result false.
                        outFile.delete();
                    }
                    outFile.createNewFile();
                    fileOutputStream = new FileOutputStream(outFile);
                    fileOutputStream.write(baos.toByteArray());
                    fileOutputStream.flush();
                    result = true;
                } catch (Exception e) {
                    Logger.error("压缩出错:" + e.getLocalizedMessage());
                    //删除零时文件
                    if (outFile.exists()){
                        outFile.delete();
                    }
                } finally {
                    // baos is closed here on the return path; the close after the loop covers the
                    // other exits.
                    if (baos!=null){
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream!=null){
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //释放原图
                if (!bitmap.isRecycled()) {
                    // The bitmap is recycled whether or not the write succeeded, before result is
                    // returned.
                    bitmap.recycle();
                }
                return result;
            }

        }
        try {
            baos.close();
        } catch (Exception e) {
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        //不可再降或压缩读取失败，直接返回false
        return false;
    }

    /**
     * Decodes is at the sample size for the request and writes it straight to outFile at
     * imageQuality. Returns what Bitmap.compress returned, or false on any exception, in which
     * case outFile is deleted. Like decodeAndRecompress, it changes boundsOptions in place.
     */
    public boolean writeCompressed(InputStream is, BitmapFactory.Options boundsOptions, File outFile, int requestWidth, int requestHeight, int imageQuality, Bitmap.CompressFormat fmt) {
        if (is == null || outFile == null) {
            return false;
        }
        boolean result = false;
        boundsOptions.inJustDecodeBounds = false;
        boundsOptions.inSampleSize = calculateSampleSize(boundsOptions, requestWidth, requestHeight);
        FileOutputStream fileOutputStream = null;
        try {
            // If decoding yields null, the compress call below throws; the catch then deletes the
            // newly created file and returns false.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, boundsOptions);
            //创建文件-先删除在写入
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();
            fileOutputStream = new FileOutputStream(outFile);
            // A PNG request for an RGB_565 bitmap is written as JPEG instead, and every other case
            // uses fmt as given. The file name is the same either way.
            result = bitmap.compress(fmt==Bitmap.CompressFormat.PNG && bitmap.getConfig() == Bitmap.Config.RGB_565 ?Bitmap.CompressFormat.JPEG:fmt,imageQuality,fileOutputStream);
            bitmap.recycle();
            fileOutputStream.flush();
        } catch (Exception e) {
            Logger.error("压缩出错:" + e.getLocalizedMessage());
            //删除零时文件
            if (outFile.exists()){
                outFile.delete();
            }
            return result;
        } finally {
            if (fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Fills a fresh Options with outWidth, outHeight and outMimeType without allocating pixels.
     * Reading the bounds consumes the stream, which is why callers reopen the Uri before decoding.
     */
    public BitmapFactory.Options readBounds(InputStream is) {
        final BitmapFactory.Options outDims = new BitmapFactory.Options();
        outDims.inJustDecodeBounds = true;
        outDims.inSampleSize = 1;
        //只读取边界
        BitmapFactory.decodeStream(is, null, outDims);
        return outDims;
    }
}
