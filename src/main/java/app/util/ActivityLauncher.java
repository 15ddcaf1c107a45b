/*
 * Wraps the platform's start calls so that callers get a boolean instead of an exception; every
 * activity start goes through startActivity, which catches a missing target or a refused start.
 * launch and canLaunch share buildIntent, which turns a package name, a uri, or a package plus a
 * uri or an activity class into an intent. The version and meta-data readers go through the
 * package manager and return 0 or null when the package or key is absent. start, openAppMarket and
 * getAppCode only forward to startActivity, openMarket and getVersion.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.AppContext;

/**
 * Stand-in (written for the build): starts activities, services and other apps for its callers, and reads the
 * app's version and meta-data. The start methods return false when nothing could be started. A null package name
 * means this app.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK or the platform throws; the flag is added to the
        // caller's own intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean start(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    public static boolean startServiceCompat(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            // From Android O on, an app in the background may not start a plain service, so the
            // foreground variant is used and the service must then call startForeground soon. A
            // null component name means no service matched, and any runtime exception, such as a
            // refused start, also gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.startForegroundService(intent) != null;
            }
            return context.startService(intent) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * @param params a package name, or a uri (scheme://...) of an app's page
     */
    public static boolean canLaunch(Context context, String params) {
        // For a non-empty package or uri, buildIntent always returns an intent, so the answer
        // rests only on whether some activity resolves it.
        return context != null && !TextUtils.isEmpty(params)
                && buildIntent(context, params, null).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean launch(Context context, String params) {
        return launch(context, params, null);
    }

    /**
     * @param path a package name, or a uri (scheme://...) to view
     * @param data optional: a uri to view inside the package, or an activity class name of the package
     */
    public static boolean launch(Context context, String path, String data) {
        // At least one of path and data must be set; with path empty, data alone is viewed as a
        // uri.
        if (context == null || (TextUtils.isEmpty(path) && TextUtils.isEmpty(data))) {
            return false;
        }
        Intent intent = buildIntent(context, path, data);
        return intent != null && startActivity(context, intent);
    }

    /**
     * Chooses by shape: a path with :// is viewed as a uri and data is ignored; otherwise path is
     * a package. With data, com.example.app plus com.example.app.Main gives an explicit MAIN
     * intent for that class, while a data uri is viewed only inside that package. With no data,
     * the package's own launch intent is used.
     */
    private static Intent buildIntent(Context context, String path, String data) {
        if (TextUtils.isEmpty(path)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        }
        if (path.contains("://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        }
        if (!TextUtils.isEmpty(data)) {
            Intent intent;
            if (data.contains("://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                intent.setPackage(path);
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(path, data));
            }
            return intent;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(path);
        // A package without a launcher activity falls back to a MAIN intent limited to that
        // package, which may still fail to resolve at start.
        return intent != null ? intent : new Intent(Intent.ACTION_MAIN).setPackage(path);
    }

    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the url in a browser.
     */
    public static boolean openWeb(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The BROWSABLE category limits matches to activities that declare it.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return startActivity(context, intent);
    }

    /**
     * Opens the market page of the package.
     */
    public static boolean openMarket(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            // An empty package name opens this app's own market page.
            packageName = context.getPackageName();
        }
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static boolean openAppMarket(Context context, String packageName) {
        return openMarket(context, packageName);
    }

    /**
     * Opens QQ's join-group page for the group key.
     */
    public static boolean joinQqGroup(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The key is appended as is, with no escaping, to the end of a fixed page uri.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        return startActivity(context, intent);
    }

    public static boolean viewUri(Context context, Uri uri, String mimeType) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The read grant lets the receiving app read a content uri of this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return startActivity(context, intent);
    }

    public static boolean viewFile(Context context, File file, String mimeType) {
        if (context == null || file == null) {
            return false;
        }
        return viewUri(context, AppContext.getFileUri(file), mimeType);
    }

    /**
     * Views the file with the mime type of its extension (an apk opens the installer).
     */
    public static boolean openFile(Context context, File file) {
        if (file == null) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        String mime = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return viewFile(context, file, mime == null ? "*/*" : mime);
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            // An empty package name means this app; a missing package comes back as null instead
            // of an exception.
            return context.getPackageManager().getPackageInfo(
                    TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the version code, or 0 when the package is not installed
     */
    public static int getVersion(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static int getAppCode(Context context, String packageName) {
        return getVersion(context, packageName);
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * @return the application meta-data value of the key as text, or null
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            // String.valueOf turns meta-data that is not text into text, so an integer entry of 5
            // comes back as "5".
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
