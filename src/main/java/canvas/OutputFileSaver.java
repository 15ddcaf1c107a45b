/*
 * Saves a layered page as JSON through the shared exporter, into the configured directory under
 * the configured name, and returns the file the exporter produces. Both settings are null after
 * the no-argument constructor and can be set with chainable setters before apply runs.
 */
package canvas;

import androidx.annotation.NonNull;
import app.edit.SharedCache;
import app.layers.LayeredPage;
import app.export.DrawingExporter;
import io.reactivex.functions.Function;

import java.io.File;

public class OutputFileSaver implements Function<LayeredPage, File> {

    public File outputDir;
    public String outputName;

    public OutputFileSaver() {
        this(null, null);
    }

    public OutputFileSaver(File outputDir, String outputName) {
        this.outputName = outputName;
        this.outputDir = outputDir;
    }

    @Override
    public File apply(@NonNull LayeredPage engine) throws Exception {

        return SharedCache.obtain(DrawingExporter.class).saveJson(engine, outputDir, outputName);
    }

    public OutputFileSaver setOutputDir(File outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public OutputFileSaver setOutputName(String outputName) {
        this.outputName = outputName;
        return this;
    }
}
