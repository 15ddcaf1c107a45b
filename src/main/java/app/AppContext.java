package app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Stand-in (written for the build): the app-wide Context holder its callers use (also known to them as
 * ContextHolder and under other package names). Set by CoreInitializer.onAppCreate; the application context lives as
 * long as the process, so CoreInitializer.init (an exit or a withdrawn consent) keeps it for the next start.
 */
public final class AppContext {

    private static Context context;

    private static String fileProvider;

    private AppContext() {
    }

    public static void init(Application application) {
        context = application == null ? null : application.getApplicationContext();
    }

    public static void clear() {
        fileProvider = null;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * @return a content Uri of the file through the FileProvider the manifest declares (the authority social
     * sharing also names), or a file Uri when there is none
     */
    public static Uri getFileUri(File file) {
        if (file == null) {
            return null;
        }
        String authority = getFileProviderAuthority();
        if (TextUtils.isEmpty(authority)) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, authority, file);
    }

    private static String getFileProviderAuthority() {
        if (fileProvider == null && context != null) {
            fileProvider = "";
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
                if (info.providers != null) {
                    for (ProviderInfo provider : info.providers) {
                        if (FileProvider.class.getName().equals(provider.name)
                                || provider.name != null && provider.name.endsWith("FileProvider")) {
                            fileProvider = provider.authority.split(";")[0];
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return fileProvider;
    }

    /**
     * Same as {@link #getFileUri(File)}, and grants the package read access to it.
     */
    public static Uri getShareUri(File file, String packageName) {
        Uri uri = getFileUri(file);
        if (uri != null && !TextUtils.isEmpty(packageName) && "content".equals(uri.getScheme())) {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }
}
