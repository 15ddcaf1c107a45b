package app.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import download.DownloadListener;

/**
 * Stand-in (written for the build): a download listener that reports one result (saved or not, the file path or
 * the error message, the file) to a lambda. Callers also know it as ImageSaveCallback / SaveResultListener.
 */
public class ClipboardCallback implements DownloadListener {

    public interface ResultCallback {
        void onResult(boolean success, String path, File file);
    }

    public ResultCallback callback;
    public final boolean mainThread;

    /**
     * @param mainThread deliver the result on the main thread (the download service reports on its own thread)
     */
    public ClipboardCallback(ResultCallback callback, boolean mainThread) {
        this.callback = callback;
        this.mainThread = mainThread;
    }

    @Override
    public void onComplete(String url, String message) {
        // The download service reports failures here (with the error message).
        deliver(false, message, null);
    }

    @Override
    public void onFailure(String url) {
        // Called when a download starts; nothing to report yet.
    }

    @Override
    public void onProgress(String url, float max, long progress) {
    }

    @Override
    public boolean onFileReady(String url, Uri uri, File file) {
        // Saved when either is given: on newer SDKs the picture goes to the media store with only its uri.
        deliver(file != null || uri != null, file != null ? file.getAbsolutePath() : uri == null ? null : uri.toString(), file);
        return true;
    }

    private void deliver(boolean success, String path, File file) {
        final ResultCallback target = callback;
        callback = null;
        if (target == null) {
            return;
        }
        if (mainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> target.onResult(success, path, file));
        } else {
            target.onResult(success, path, file);
        }
    }
}
