/*
 * Static helpers that turn an image reference into a bitmap, a local file or PNG bytes. An
 * ImageInfo is resolved by first using its local path if the file exists, then its URI: http URIs
 * are downloaded into a cache directory, and other URIs are used as they are. loadBitmap decodes
 * within fixed width and height bounds and a byte limit. resolveFile copies the source into a
 * target file, or recompresses it when it is larger than the limit. Every failure path returns
 * null rather than throwing.
 */
package app.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import app.media.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.AppContext;

import app.core.ObjectStore;

import network.ApiClient;

import app.platform.ImageCompressor;
import app.platform.StorageDirs;

import app.util.IoUtils;

import app.util.Md5Utils;

public class ImageFileUtils
{
    /**
     * The bitmap is encoded losslessly as PNG. Recycling happens after compression, so the caller
     * must not use the bitmap afterward when recycle is true.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle)
    {
        if (bitmap == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        if (recycle)
            bitmap.recycle();

        byte[] imageSource = baos.toByteArray();

        try
        {
            baos.close();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return imageSource;
    }

    /**
     * Decodes the centered square of the image, downsampled by a power of two, and returns null on
     * any decoding or I/O error. The finally block always releases the decoder and the stream.
     */
    public static Bitmap decodeSquareSample(File file, int targetSize)
    {
        FileInputStream inputStream = null;
        Bitmap result = null;
        BitmapRegionDecoder regionDecoder = null;

        try
        {
            inputStream = new FileInputStream(file);
            regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            int width = regionDecoder.getWidth() ;
            int height = regionDecoder.getHeight();
            Rect rect = null;

            // Crop the centered square region
            if (width > height)
            {
                // A 4000x3000 image cuts 1000 pixels, half from each side, giving the region
                // 500..3500 by 0..3000.
                int cutPixels = (width - height);
                rect = new Rect(cutPixels / 2, 0, width - cutPixels / 2, height);
            }

            else
            {
                int cutPixels = (height - width);
                rect = new Rect(0, cutPixels / 2, width, height - cutPixels / 2);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            if (rect.width() > targetSize)
            {
                // The loop stops one halving before the width would drop to targetSize or below,
                // so the decoded width stays above targetSize: width 3000 with target 512 goes
                // 1500, then 750, then 375, giving inSampleSize 4 and about 750 pixels.
                int rectWidth = rect.width() / 2;

                while (rectWidth > targetSize)
                {
                    options.inSampleSize *= 2;
                    rectWidth /= 2;
                }
            }

            result = regionDecoder.decodeRegion(rect, options);
        }

        catch (Exception e)
        {
        }

        finally
        {
            if (regionDecoder != null)
                regionDecoder.recycle();

            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }

                catch (IOException e)
                {
                }
            }
        }

        return result;
    }

    public static Uri toUri(File file)
    {
        return AppContext.getFileUri(file);
    }

    public static Bitmap loadBitmap(ImageInfo imageInfo, long maxSize)
    {
        if (imageInfo == null || imageInfo.isValid() == false)
            return null;

        // An existing local file takes priority; the URI is tried only when the path is missing or
        // does not point to a file.
        Uri sourceUri = null;
        Bitmap result = null;

        if (imageInfo.getPath() != null && imageInfo.getPath().isEmpty() == false)
        {
            File file = new File(imageInfo.getPath());

            if (file.exists() && file.isFile())
                sourceUri = AppContext.getFileUri(file);
        }

        if (sourceUri == null && imageInfo.getUri() != null && imageInfo.getUri().isEmpty() == false)
        {
            if (imageInfo.getUri().toLowerCase().startsWith("http"))
            {
                File file = downloadFile(imageInfo.getUri(), "temp");

                if ((file != null) && file.exists() && file.isFile())
                    sourceUri = AppContext.getFileUri(file);
            }

            else
                sourceUri = Uri.parse(imageInfo.getUri());
        }

        if (sourceUri != null)
            result = ObjectStore.getByType(ImageCompressor.class).decodeWithinSize(sourceUri, 0x960, 0x960, maxSize);

        return result;
    }

    /**
     * Uses the default "share" external cache directory and a name hashed from
     * imageInfo.toString(), so the same ImageInfo maps to the same file.
     */
    public static File getCachedFile(ImageInfo imageInfo, long maxSize)
    {
        return resolveFile(imageInfo, maxSize, null, null);
    }

    public static File resolveFile(ImageInfo imageInfo, long maxSize, File targetDir, String targetName)
    {
        if (imageInfo == null || imageInfo.isValid() == false)
            return null;

        File actualFile = targetDir != null ? targetDir : ObjectStore.getByType(StorageDirs.class).getExternalCacheDir(AppContext.getContext(), "share");
        // An empty targetName counts as absent, just like null.
        String actualName = targetName != null && targetName.isEmpty() == false ? targetName : Md5Utils.md5String(imageInfo.toString());
        actualFile = new File(actualFile, actualName);
        Uri sourceUri = null;
        // This stays 0 whenever maxSize is 0 or less, which forces the plain copy branch below.
        long originSize = 0;

        if (imageInfo.getPath() != null && imageInfo.getPath().isEmpty() == false)
        {
            File file = new File(imageInfo.getPath());

            if (file.exists() && file.isFile())
            {
                // The size is measured only when a limit applies, since it is used only for the
                // recompress decision.
                if (maxSize > 0)
                    originSize = file.length();

                sourceUri = AppContext.getFileUri(file);
            }
        }

        if ((sourceUri == null) && imageInfo.getUri() != null && imageInfo.getUri().isEmpty() == false)
        {
            if (imageInfo.getUri().toLowerCase().startsWith("http"))
            {
                File file = downloadFile(imageInfo.getUri(), "temp");

                if ((file != null) && file.exists() && file.isFile())
                {
                    if (maxSize > 0)
                        originSize = file.length();

                    sourceUri = AppContext.getFileUri(file);
                }
            }

            else
            {
                sourceUri = Uri.parse(imageInfo.getUri());

                if (maxSize > 0)
                {
                    InputStream inputStream = null;

                    try
                    {
                        inputStream = AppContext.getContext().getContentResolver().openInputStream(sourceUri);
                        // The stream is read through to measure the size. If the stream can't be opened,
                        // originSize stays 0 and the source is copied unchanged.
                        byte[] buffer = new byte[8192];
                        int read;

                        while ((read = inputStream.read(buffer)) != -1)
                            originSize += read;
                    }

                    catch (Exception e)
                    {
                    }

                    finally
                    {
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            }

                            catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }
        }

        if (sourceUri != null)
        {
            // Recompress only when the source exceeds the size limit
            if (maxSize > 0 && (originSize > maxSize))
            {
                if (ObjectStore.getByType(ImageCompressor.class).compressToFileWithinSize(sourceUri, actualFile, 0x960, 0x960, maxSize) == false)
                    actualFile = null;
            }

            else
                actualFile = IoUtils.copyUriToFile(AppContext.getContext(), actualFile, sourceUri) ? actualFile : null;

            // Even after a reported success, the file must exist before it is returned.
            if (actualFile != null && actualFile.exists())
                return actualFile;
        }

        return null;
    }

    public static String getFilePath(ImageInfo imageInfo, long maxSize)
    {
        File file = getCachedFile(imageInfo, maxSize);
        return file != null ? file.getAbsolutePath() : null;
    }

    public static byte[] loadPngBytes(String filePath, int targetSize)
    {
        // A missing file returns null; a file that fails to decode also yields null, because
        // toPngBytes returns null for a null bitmap.
        File file = new File(filePath);

        if (file.exists() == false)
            return null;

        Bitmap bitmap = decodeSquareSample(file, targetSize);

        // The intermediate bitmap is recycled here, since only the bytes leave this method.
        byte[] result = toPngBytes(bitmap, true);

        return result;
    }

    public static File downloadFile(String url, String prefix)
    {
        if (!TextUtils.isEmpty(url) && url.startsWith("http"))
        {
            // Files are stored under a cache subdirectory named by prefix; a null directory aborts
            // the download.
            File rootDir = ObjectStore.getByType(StorageDirs.class).getCacheDir(AppContext.getContext(), prefix);

            if (rootDir == null)
                return null;

            // The file is named by the URL's MD5, so repeated downloads of one URL target the same
            // file.
            File targetFile = new File(rootDir, Md5Utils.md5String(url));
            return ApiClient.getInstance().download(url, targetFile);
        }

        return null;
    }

    public static String downloadPath(String url)
    {
        File file = downloadFile(url, "share");
        return file != null ? file.getAbsolutePath() : null;
    }
}
