/*
 * Static helpers for media work. They read the leading bytes of a file or content Uri as uppercase
 * hex to test a format signature. They also decode and save bitmaps, hash or deep-copy objects
 * through Java serialization, extract zip entries, build rounded-rectangle paths, convert between
 * dp, sp and px, and compute rotation geometry. The header checks read a few bytes through
 * AppUtils.readHeadHex and compare prefixes. The zip extractor writes one named entry to a chosen
 * file and other entries beside the archive. The methods share no state, though readUriHeader
 * takes its content resolver from AppContext while the other Context-based helpers take a Context
 * parameter.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.AppContext;

import log.Logger;
import app.util.AppUtils;
import app.util.Md5Utils;
import app.util.SerializationUtils;

/** Media、Bitmap相关方法集合 */
public class MediaUtils {

    /**
     * The header is hex text with two characters per byte, so header.length()/2+1 bytes are read:
     * a 6-character header reads 4 bytes. The header is upper-cased before the comparison, so its
     * case does not matter. A null file or header gives false.
     */
    public static boolean matchesFileHeader(File file, String header) {
        if (header == null || file == null) {
            return false;
        }
        // Concatenating with an empty string turns a null result into text, so startsWith below
        // cannot throw.
        String fileHeader = "" + readFileHeader(file, header.length() / 2 + 1);
        return fileHeader.startsWith(header.toUpperCase());
    }
    /**
     * Returns the first maxBytes bytes as upper-case hex from AppUtils.readHeadHex. It returns
     * null when the file is null or cannot be opened or read. The stream is closed whether or not
     * reading succeeds.
     */
    public static String readFileHeader(File file, int maxBytes) {
        String result = null;
        if (file != null) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                result = AppUtils.readHeadHex(in, maxBytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result != null ? result.toUpperCase() : null;
    }

    /**
     * Same prefix test as matchesFileHeader, but the bytes are read through the app-wide content
     * resolver, so content: Uris work too.
     */
    public static boolean matchesUriHeader(Uri uri, String header) {
        if (header == null || uri == null) {
            return false;
        }
        String volnum = "" + readUriHeader(uri, header.length() / 2 + 1);
        return volnum.startsWith(header.toUpperCase());
    }
    /**
     * Mirrors readFileHeader for a Uri, with the stream opened through AppContext's content
     * resolver. Any open or read failure yields null.
     */
    public static String readUriHeader(Uri uri, int maxBytes) {
        String result = null;
        if (uri != null) {
            InputStream in = null;
            try {
                in = AppContext.getContext().getContentResolver().openInputStream(uri);
                result = AppUtils.readHeadHex(in, maxBytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result != null ? result.toUpperCase() : null;
    }

    /**
     * Produces an MD5 of the object's serialized bytes, so objects with equal serialized forms
     * give equal strings. A null input, a serialization error or a null hash all fall back to the
     * MD5 of the empty string.
     */
    public static String serializeToString(Serializable object) {
        if (object != null) {
            try {
                String hash = Md5Utils.md5Stream(new ByteArrayInputStream(SerializationUtils.serialize(object)));
                if (hash != null) {
                    return hash;
                }
            } catch (Exception e) { }
        }
        return Md5Utils.md5String("");
    }

    /**
     * Decodes the full image at its native size. Returns null when context or uri is null, when
     * the stream cannot be opened or when decoding fails, because every exception is swallowed.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        Bitmap result = null;
        if (context != null && uri != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                result = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return result;
    }
    /**
     * Expects radii in the order left-top, right-top, right-bottom, left-bottom, so the array
     * needs at least four entries.
     */
    public static Path roundedRectPathFromArray(float w, float h, float[] radii) {
        return roundedRectPath(w, h, radii[0], radii[1], radii[2], radii[3]);
    }
    /**
     * Builds a clockwise closed path that starts just after the top-left corner. Each corner is a
     * cubic curve whose control points sit at the square corner, approximating a round arc.
     */
    public static Path roundedRectPath(float w, float h, float leftTop, float rightTop, float rightBottom, float leftBottom) {
        // Only leftTop is compared. When it exceeds half the shorter side, all four radii become
        // that half: with w=100, h=40 and leftTop=30, 30 > 20, so every corner uses radius 20.
        if (leftTop > Math.min(w, h) / 2) {
            leftTop = rightTop = rightBottom = leftBottom = Math.min(w, h) / 2;
        }
        Path path = new Path();
        path.moveTo(leftTop, 0);
        path.lineTo(w - rightTop, 0);
        path.cubicTo(w - rightTop, 0, w, 0, w, rightTop);
        path.lineTo(w, h - rightBottom);
        path.cubicTo(w, h - rightBottom, w, h, w - rightBottom, h);
        path.lineTo(leftBottom, h);
        path.cubicTo(leftBottom, h, 0, h, 0, h - leftBottom);
        path.lineTo(0, leftTop);
        path.cubicTo(0, leftTop, 0, 0, leftTop, 0);
        path.close();
        return path;
    }
    
    /**
     * Uses a fixed JPEG quality of 80.
     */
    public static boolean saveJpeg(File targetFile, Bitmap bitmap) {
        return saveBitmap(targetFile, bitmap, 80, Bitmap.CompressFormat.JPEG);
    }
    /**
     * Deletes any existing target file, then compresses into a fresh one. Returns true only when
     * compress reports success. On failure or exception the target file is deleted, so no partial
     * image remains.
     */
    public static boolean saveBitmap(File targetFile, Bitmap bitmap, int quality, Bitmap.CompressFormat compressFormat) {
        boolean result = false;
        if (targetFile == null || bitmap == null) {
            return result;
        }
        FileOutputStream fos = null;
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            fos = new FileOutputStream(targetFile);
            // Quality is clamped to 20..100: 10 becomes 20 and 150 becomes 100.
            result = bitmap.compress(compressFormat, Math.max(20, Math.min(100, quality)), fos);
            if (!result) {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                result = false;
            }
            fos.flush();
        } catch (Exception e) {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            result = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Clones through an in-memory Java serialization round-trip, so p and everything it references
     * must be Serializable. On any failure the error is logged together with p and null is
     * returned.
     */
    public static <T> T deepCopy(T p) {
        T copy = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(p);
            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);
            copy = (T) ois.readObject();
        } catch (Exception e) {
            Logger.log("克隆出错" + e.getLocalizedMessage(), p);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) { }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) { }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) { }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) { }
            }
        }
        return copy;
    }
    /**
     * Scans the archive entries in order. The first non-directory entry whose name is filterName
     * followed by a dot and an extension is written to entryFile, and the scan then stops and
     * returns true. Non-matching entries before it are extracted next to the archive, and entries
     * after it are never read. If nothing matches, every other entry is extracted and the result
     * is false. Any exception gives false and deletes entryFile.
     */
    public static boolean extractEntry(File zipFile, String filterName, File entryFile) {
        boolean result = false;
        if (zipFile != null && zipFile.exists() && !TextUtils.isEmpty(filterName) && entryFile != null) {
            ZipInputStream inZip = null;
            FileOutputStream fos = null;
            try {
                inZip = new ZipInputStream(new FileInputStream(zipFile));
                ZipEntry zipEntry = null;
                do {
                    zipEntry = inZip.getNextEntry();
                    if (zipEntry != null) {
                        String zipEntryName = zipEntry.getName() + "";
                        // Entries whose names begin with a dot are skipped entirely.
                        if (!zipEntry.isDirectory() && !zipEntryName.startsWith(".")) {
                            // With filterName "cover", "cover.jpg" matches, but "cover2.jpg" does
                            // not.
                            if (zipEntryName.startsWith(filterName + ".")) {
                                if (!entryFile.exists()) {
                                    entryFile.getParentFile().mkdirs();
                                    entryFile.createNewFile();
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                    }
                                }
                                fos = new FileOutputStream(entryFile);
                                int count;
                                byte buf[] = new byte[1024];
                                // Reading from ZipInputStream stops at the end of the current
                                // entry, not at the end of the archive.
                                while ((count = inZip.read(buf)) != -1) {
                                    fos.write(buf, 0, count);
                                    fos.flush();
                                }
                                result = true;
                                break;
                            } else {
                                // 其他文件解压到压缩包所在目录
                                File file = new File(zipFile.getParent(), zipEntryName);
                                // Entries whose resolved path falls outside the archive's
                                // directory, for example through ../ segments, are skipped. Here
                                // continue jumps to the loop condition, which still sees a
                                // non-null entry, so the scan goes on.
                                if (!isInsideDirectory(zipFile.getAbsoluteFile().getParentFile(), file)) {
                                    continue;
                                }
                                if (!file.exists()) {
                                    file.getParentFile().mkdirs();
                                    file.createNewFile();
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                    }
                                }
                                fos = new FileOutputStream(file);
                                int count;
                                byte buf[] = new byte[1024];
                                while ((count = inZip.read(buf)) != -1) {
                                    fos.write(buf, 0, count);
                                    fos.flush();
                                }
                            }
                        }
                    }
                } while(zipEntry != null);
            } catch (Exception e) {
                result = false;
                if (entryFile.exists()) {
                    entryFile.delete();
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (inZip != null) {
                    try {
                        inZip.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. The separator is appended so that a directory /data/app does not count /data/apple/x
     * as inside it.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    public static int dpToPx(Context mContext, float dp) {
        // Adds 0.5 before the truncating cast to round to the nearest pixel: 10dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
	public static int pxToDp(Context mContext, float pxValue) {
		// Rounds to the nearest whole dp the same way dpToPx rounds pixels.
		return (int) (pxValue / mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
	public static float pxToScaledDp(Context mContext, float pxValue) {
		// Divides by scaledDensity, which follows the user's font scale, and returns the value
		// without rounding.
		return pxValue / mContext.getResources().getDisplayMetrics().scaledDensity;
	}
	public static int spToPx(Context context, float value) {
		// The cast truncates rather than rounds the pixel value.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
	}
    /**
     * Multiplies the elements in place and returns the same array. A null or empty array is
     * returned unchanged.
     */
    public static float[] scaleArray(float scale, float arr[]) {
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = arr[i] * scale;
            }
        }
        return arr;
    }
    /**
     * Returns the width and height of the axis-aligned box that encloses the rectangle after
     * rotating it by the given degrees. 100x50 at 90 degrees gives 50x100, and at 45 degrees both
     * sides are about 106.07.
     */
    public static float[] rotatedSize(float originalWidth, float originalHeight, float rotation) {
        float size[] = new float[2];
        double angle = Math.toRadians(rotation);
        size[0] = (float) (originalWidth * Math.abs(Math.cos(angle)) + originalHeight * Math.abs(Math.sin(angle)));
        size[1] = (float) (originalWidth * Math.abs(Math.sin(angle)) + originalHeight * Math.abs(Math.cos(angle)));
        return size;
    }
    /**
     * Treats right and bottom as width and height, offset by left and top. Returns the enclosing
     * box of the rotated rectangle, centred on the same point. For (0, 0, 100, 50) at 90 degrees
     * the size becomes 50x100 around centre (50, 25), giving RectF(25, -25, 75, 75).
     */
    public static RectF rotatedBounds(float left, float top, float right, float bottom, float rotation) {
        float newRect[] = new float[2];
        double angle = Math.toRadians(rotation);
        float originalWidth = right;
        float originalHeight = bottom;
        newRect[0] = (float) (originalWidth * Math.abs(Math.cos(angle)) + originalHeight * Math.abs(Math.sin(angle)));
        newRect[1] = (float) (originalWidth * Math.abs(Math.sin(angle)) + originalHeight * Math.abs(Math.cos(angle)));
        float newLeft = newRect[0]/2;
        float newTop = newRect[1]/2;
        float newRight = newRect[0]/2;
        float newBottom = newRect[1]/2;
        newLeft = left + right / 2 - newLeft;
        newTop = top + bottom / 2 - newTop;
        newRight = left + right / 2 + newRight;
        newBottom = top + bottom / 2 + newBottom;
        RectF result = new RectF(newLeft, newTop, newRight, newBottom);
        return result;
    }
    /**
     * Rotates the point about the origin by theta degrees, counter-clockwise in a y-up frame. (1,
     * 0) rotated by 90 degrees gives roughly (0, 1), with float rounding leaving a tiny x.
     */
    public static float[] rotatePoint(float x, float y, float theta) {
        float newPoint[] = {x, y};
        theta = (float) Math.toRadians(theta);
        double nx = newPoint[0] * (float) Math.cos(theta) - newPoint[1] * (float) Math.sin(theta);
        double ny = newPoint[0] * (float) Math.sin(theta) + newPoint[1] * (float) Math.cos(theta);
        newPoint[0] = (float) nx;
        newPoint[1] = (float) ny;
        return newPoint;
    }
}
