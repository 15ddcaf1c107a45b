/*
 * Renders a layered page to an image file by passing its settings to a shared exporter. The public
 * fields are set through the constructors or chainable setters and are read only when apply runs,
 * so changes made after construction still take effect.
 */
package canvas;

import android.graphics.Bitmap.CompressFormat;

import androidx.annotation.NonNull;
import app.edit.SharedCache;
import app.layers.LayeredPage;
import app.export.DrawingExporter;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.Map;

public class ImageExporter implements Function<LayeredPage, File> {

    /**
     * Stays 0 unless setQuality is called, since no constructor assigns it.
     */
    public int quality;
    public int maxSize;
    public CompressFormat format;
    public File outputFile;
    public int offset;

    public String fileName;

    /**
     * Null unless setOptions is called, and passed to the exporter as is.
     */
    public Map<String, String> options;

    /**
     * Passes 80 as maxSize, JPEG as format and no output file; the chained constructor then sets
     * offset to -1 and fileName to null.
     */
    public ImageExporter() {
        this(CompressFormat.JPEG, 80, null);
    }

    public ImageExporter(CompressFormat format, int maxSize, File outputFile) {
        this(format, maxSize, outputFile, -1, null);
    }

    /**
     * @param format   格式
     * @param fileName 文件名
     */
    public ImageExporter(CompressFormat format, int maxSize, File outputFile, int offset, final String fileName) {
        this.format = format;
        this.maxSize = maxSize;
        this.offset = offset;
        this.fileName = fileName;
        this.outputFile = outputFile;
    }

    @Override
    public File apply(@NonNull LayeredPage engine) throws Exception {
        return getEngine().saveImage(engine, quality, format, maxSize, outputFile, fileName, options, offset);
    }

    /**
     * Looked up from the shared cache on each call rather than held in a field.
     */
    public DrawingExporter getEngine() {
        return SharedCache.obtain(DrawingExporter.class);
    }

    public ImageExporter setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public ImageExporter setFormat(CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageExporter setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public ImageExporter setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageExporter setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImageExporter setOptions(Map options) {
        this.options = options;
        return this;
    }

    public ImageExporter setQuality(int quality) {
        this.quality = quality;
        return this;
    }

}
