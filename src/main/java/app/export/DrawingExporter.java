/*
 * Writes a LayeredPage to a file as a compressed bitmap, a one-page PDF or a Gson-serialized
 * model, returning the file or throwing Exception when the page has no size, rendering fails or
 * the write fails. Image and PDF export share three defaults: limitDimension supplies a
 * non-positive width, the app's external pictures or documents directory stands in for a missing
 * target, and a 17-digit millisecond timestamp stands in for a missing name. JSON export instead
 * defaults to a cache subdirectory and a name taken from the MD5 of its text.
 */
package app.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

import app.AppContext;
import app.core.ObjectStore;
import app.layer.BackgroundLayer;
import app.layers.LayeredPage;
import app.media.MediaUtils;
import app.platform.StorageDirs;
import app.util.IoUtils;
import app.util.Md5Utils;
import design.model.DesignDocument;

/**
 * @Description 界面导出
 * <p>
 */
public class DrawingExporter {
    /**
     * Returns the width to render at so that the longer side fits the limit while keeping the
     * aspect ratio; a non-positive limit means 4096. Example: 3000x8000 with limit 4096 gives 3000
     * * 4096 / 8000 = 1536, 5000x2000 gives 4096, and 2000x1000 stays 2000.
     */
    public final int limitDimension(int srcWidth, int srcHeight, int maxDimension) {
        // Use the default limit when not positive
        if (maxDimension < 1) {
            maxDimension = 4096;
        }
        int result = srcWidth;
        if (Math.max(srcWidth, srcHeight) > maxDimension) {
            // Scale the width down so the longer side fits the limit
            if (srcWidth >= srcHeight) {
                result = maxDimension;
            } else {
                result = srcWidth * maxDimension / srcHeight;
            }
        }
        return result;
    }

    public File saveImage(@NonNull LayeredPage drawing, int width, Bitmap.CompressFormat format, int quality,
                          File outTo, String outFileName, Map<String, String> formats, int limitDimension) throws Exception {
        if (drawing != null && drawing.hasSize()) {
            // 默认输出jpg
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }
            Bitmap bitmap;
            // RGB_565 has no alpha and uses half the memory of ARGB_8888. The alpha config is
            // chosen only when the format can store transparency and the page has either no
            // background or one with a transparent color and neither a shader nor an image.
            Bitmap.Config inConfig = Bitmap.Config.RGB_565;
            // The SDK check guards the WEBP_LOSSY and WEBP_LOSSLESS constants, which exist only
            // from API 30.
            if (format == Bitmap.CompressFormat.PNG || format == Bitmap.CompressFormat.WEBP
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && (format == Bitmap.CompressFormat.WEBP_LOSSY || format == Bitmap.CompressFormat.WEBP_LOSSLESS))) {
                BackgroundLayer background = drawing.getBackground() == null ? null : drawing.getBackground().getLayerData();
                if (background == null || (background.getBackground() == Color.TRANSPARENT && background.getShader() == null && TextUtils.isEmpty(background.getUri()))) {
                    // 无背景或者背景透明，使用带透明通道的配置
                    inConfig = Bitmap.Config.ARGB_8888;
                }
            }
            // 合成位图
            bitmap = drawing.renderBitmap(
                    inConfig,
                    width < 1 ? limitDimension(drawing.getWidth(), drawing.getContentHeight(), limitDimension) : width,
                    formats);
            if (bitmap == null) {
                throw new Exception("Bitmap composition failure!");
            }
            // A directory that is null or does not exist falls back to the app's external pictures
            // directory.
            if (outTo == null || !outTo.exists()) {
                outTo = ObjectStore.getByType(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), Environment.DIRECTORY_PICTURES);
            }
            if (TextUtils.isEmpty(outFileName)) {
                outFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
            }
            File outFile = new File(outTo, outFileName + getFileExtension(format));
            // 保存文件
            if (!MediaUtils.saveBitmap(outFile, bitmap, quality, format)) {
                if (outFile.exists()) {
                    outFile.delete();
                }
                outFile = null;
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
            if (outFile == null) {
                throw new Exception("File save failed！");
            }
            return outFile;
        } else {
            throw new Exception("Invalid DrawingHolder!");
        }
    }

    public File saveJson(@NonNull LayeredPage drawing, File outTo, String outFileName) throws Exception {
        if (drawing != null && drawing.hasSize()) {
            DesignDocument bean = drawing.toModel();
            if (bean != null && bean.isValid()) {
                String json = new Gson().toJson(bean);
                if (outTo == null || !outTo.exists()) {
                    outTo = ObjectStore.getByType(StorageDirs.class).getCacheDir(AppContext.getContext(), "tmp");
                }
                // With no name given, the MD5 of the JSON is used, so identical content maps to
                // the same file; no extension is appended.
                if (TextUtils.isEmpty(outFileName)) {
                    outFileName = Md5Utils.md5String(json);
                }
                File outFile = new File(outTo, outFileName);
                // Success requires both a non-null result from the write helper and the file
                // existing afterwards.
                if (IoUtils.writeStringToFile(outFile, json) == null || !outFile.exists()) {
                    throw new Exception("File save failed！");
                }
                return outFile;
            } else {
                throw new Exception("Invalid DrawingBean!");
            }
        } else {
            throw new Exception("Invalid DrawingHolder!");
        }

    }

    public File savePdf(@NonNull LayeredPage drawing, int width, File outTo, String outFileName, Map<String, String> formats, int limitDimension) throws Exception {
        if (drawing == null || !drawing.hasSize()) {
            throw new Exception("Invalid DrawingHolder!");
        }
        if (width < 1) {
            width = limitDimension(drawing.getWidth(), drawing.getContentHeight(), limitDimension);
        }
        // The height keeps the content's aspect ratio at the chosen width: content 1000 wide and
        // 3000 high, exported at width 500, gives a 500x1500 page.
        int height = (int) (drawing.getContentHeight() * width * 1.0f / drawing.getWidth());
        // 创建PDF文档
        PdfDocument document = new PdfDocument();
        // 创建一个页面信息
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                width,
                height,
                1).create();
        // 创建一个页面
        PdfDocument.Page page = document.startPage(pageInfo);
        // 获取页面Canvas
        Canvas canvas = page.getCanvas();
        // 绘制并导出
        boolean success = drawing.exportTo(canvas, formats);
        // 结束页面
        document.finishPage(page);
        // finishPage has to come before writeTo, which PdfDocument rejects while a page is still
        // open; after this point the document is closed on each path below.
        File outFile = null;
        if (success) {
            if (outTo == null || !outTo.exists()) {
                outTo = ObjectStore.getByType(StorageDirs.class).getExternalFilesDir(AppContext.getContext(), Environment.DIRECTORY_DOCUMENTS);
            }
            if (TextUtils.isEmpty(outFileName)) {
                outFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
            }
            outFile = new File(outTo, outFileName + ".pdf");
            FileOutputStream output = null;
            try {
                // 保存PDF文档到文件
                output = new FileOutputStream(outFile);
                // 任何流程输出异常，文件都未正常保存，设为null
                document.writeTo(output);
            } catch (Exception e) {
                // A write error removes the partial file and nulls outFile, which leads to the
                // save-failed exception after cleanup.
                if (outFile != null && outFile.exists()) {
                    outFile.delete();
                }
                outFile = null;
            } finally {
                if (output != null) {
                    try {
                        output.close();
                        output = null;
                    } catch (Exception e) {
                        // 文件输出流异常
                    }
                }
                // 关闭文档
                try {
                    document.close();
                    document = null;
                } catch (Exception i) {
                    // PDF资源关闭异常
                }
            }
        } else {
            // On a render failure nothing is written, and the document is closed before throwing.
            try {
                document.close();
                document = null;
            } catch (Exception i) {
                // PDF资源关闭异常
            }
            throw new Exception("Content rendering failure!");
        }
        if (outFile == null) {
            throw new Exception("File save failed！");
        }
        return outFile;
    }

    //<editor-fold desc="About file">

    public String getFileExtension(Bitmap.CompressFormat inFormat) {
        // JPEG and any other format map to .jpg.
        if (Bitmap.CompressFormat.PNG == inFormat) {
            return ".png";
        } else if (Bitmap.CompressFormat.WEBP == inFormat) {
            return ".webp";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && (Bitmap.CompressFormat.WEBP_LOSSY == inFormat || Bitmap.CompressFormat.WEBP_LOSSLESS == inFormat)) {
            return ".webp";
        } else {
            return ".jpg";
        }
    }
    //</editor-fold>
}
