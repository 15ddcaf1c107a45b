/*
 * Download callbacks, each given a class name string plus a result path, progress values or a
 * file.
 */
package download;

import android.net.Uri;

import java.io.File;

public interface DownloadListener {
    void onComplete(String className, String path);
    void onFailure(String className);
    void onProgress(String className, float max, long progress);
    boolean onFileReady(String className, Uri path, File file);
}
