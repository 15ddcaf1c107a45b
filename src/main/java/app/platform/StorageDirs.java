/*
 * Resolves app-private cache and files directories, optionally nested under subdirectories joined
 * from path segments. Missing directories are created, and the methods return null when creation
 * fails. The external variants use external storage only when it is mounted, and otherwise fall
 * back to the matching internal directory with the same segments. A further method checks the
 * write-external-storage permission.
 */
package app.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageDirs {

    public File getCacheDir(Context context, String... path) {
        if (context == null) return null;
        File file = context.getCacheDir();
        if (file != null && path != null && path.length > 0) {
            // Segments are joined with the platform separator, so ("a", "b") becomes cache/a/b.
            file = new File(file, TextUtils.join(File.separator, path));
        }
        // A directory that can neither be found nor created gives null instead of an unusable
        // path.
        return file == null ? null : (file.exists() || file.mkdirs() ? file : null);
    }

    public File getExternalCacheDir(Context context, String... path) {
        if (context == null) return null;
        File file = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalCacheDir() : null;
        if (file != null && path != null && path.length > 0) {
            file = new File(file, TextUtils.join(File.separator, path));
        }
        file = file == null ? null : (file.exists() || file.mkdirs() ? file : null);
        // Any external failure, such as unmounted storage, a null directory or a failed mkdirs,
        // falls back to the internal cache directory with the same segments.
        return file == null ? this.getCacheDir(context, path) : file;
    }

    /**
     * 获取应用的外部私有存储空间
     *
     * @param path    多层目录，会用 File.separator 连接
     */
    public File getExternalFilesDir(Context context, String... path) {
        if (context == null) return null;
        // The joined segments are passed as the type argument, giving a nested directory such as
        // a/b inside the external files directory.
        File file = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalFilesDir(path != null && path.length > 0 ? TextUtils.join(File.separator, path) : null) : null;
        file = file == null ? null : (file.exists() || file.mkdirs() ? file : null);
        return file == null ? this.getFilesDir(context, path) : file;
    }

    /**
     * 获取应用的内部私有存储空间
     */
    public File getFilesDir(Context context, String... dir) {
        if (context == null) return null;
        File file = context.getFilesDir();
        if (file != null && dir != null && dir.length > 0) {
            file = new File(file, TextUtils.join(File.separator, dir));
        }
        return file == null ? null : (file.exists() || file.mkdirs() ? file : null);
    }

    public boolean hasStoragePermission(Context context) {
        // Both the ContextCompat check and the calling-or-self check must report granted, and
        // context must be non-null.
        return !(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }
}
