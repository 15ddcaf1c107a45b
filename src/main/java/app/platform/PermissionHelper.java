/*
 * Wraps runtime permission requests and checks. The static requestPermissions passes the request
 * and an explanatory message to a permissions module and routes the result to onPermissionResult.
 * That method reports success or failure to the callback. After a permanent denial it also shows a
 * dialog whose positive button opens the app settings page through the PermissionHelper instance
 * in ObjectStore. The instance methods work on raw results: noneDenied and isPermanentlyDenied
 * examine a chosen subset of permissions, and hasPermissions checks the current grant state.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;
import app.core.ObjectStore;
import functional.NamedConsumer;

import java.util.List;

/**
 * 权限申请及检查辅助类
 */
public class PermissionHelper {
    public static void requestPermissions(final FragmentActivity activity, final NamedConsumer<Boolean> callback, final String... permissions) {
        if (activity == null) {
            return;
        }
        final String message = "我们即将获取您的设备的存储权限，经过您的允许后，用于图片的保存以及查看！";
        cn.quavatro.core.module.permissions.PermissionHelper.requestWithCallback(activity, message, false, (allGranted, grantedPermissions, deniedPermissions, permanentDenied) -> onPermissionResult(callback, activity, allGranted, grantedPermissions, deniedPermissions, permanentDenied), permissions);
    }

    /**
     * allGranted is true only when all permissions were granted. A null callback is allowed in
     * every branch.
     */
    public static void onPermissionResult(NamedConsumer<Boolean> callback, FragmentActivity activity, boolean allGranted, List<String> grantedPermissions, List<String> deniedPermissions, boolean permanentDenied) {
        if (allGranted) {
            if (callback != null) {
                callback.accept(true);
            }
        } else {
            // 权限未全部授予
            if (permanentDenied) {
                // 不能再弹出授权窗口，引导用户去设置
                new AlertDialog.Builder(activity).setMessage(R.string.dialog_some_permissions_denied_storage_message).setCancelable(false).setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok, (dialog, which) -> onSettingsClick(activity, dialog, which)).setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel, (dialog, which) -> onCancelClick(dialog, which)).show();
                // The callback receives false right away, before the user presses either dialog
                // button.
                if (callback != null) {
                    callback.accept(false);
                }
            } else {
                // Without a callback, a toast is the only feedback; with one, the caller handles
                // the refusal and no toast is shown.
                if (callback == null) {
                    // 引导性友好提示
                    Toast.makeText(activity.getApplicationContext(), R.string.dialog_permissions_denied_title, Toast.LENGTH_SHORT).show();
                } else {
                    callback.accept(false);
                }
            }
        }
    }

    /**
     * The negative button adds nothing beyond the dialog dismissing itself.
     */
    public static void onCancelClick(DialogInterface dialog, int which) {
    }

    public static void onSettingsClick(FragmentActivity activity, DialogInterface dialog, int which) {
        // Fetches the shared instance from ObjectStore by its class to open the settings page for
        // the activity.
        ObjectStore.getByType(PermissionHelper.class).openAppSettings(activity);
    }

    /**
     * @param permissions      Manifest.permission
     * @param grantResults     具体每一项的授权结果
     * @param deniedPermission 需要检查是否被拒绝的权限
     * @return 检查的权限都未被拒绝时为 true
     */
    public boolean noneDenied(String[] permissions, int[] grantResults, String[] deniedPermission) {
        // With nothing to check, or with missing result arrays, the method reports that none were
        // denied.
        if (deniedPermission == null || deniedPermission.length < 1 || permissions == null || grantResults == null) {
            return true;
        }
        boolean checked = true;
        // The loop runs to permissions.length, so grantResults must be at least as long as
        // permissions.
        for (int i = 0, size = permissions.length; i < size; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // Empty permission names are skipped rather than matched.
            if (TextUtils.isEmpty(permissions[i])) {
                continue;
            }
            // Example: permissions {A, B} with results {granted, denied} and deniedPermission {B}
            // give false; with deniedPermission {A} the result is true because A was granted.
            for (int j = 0; j < deniedPermission.length; j++) {
                if (permissions[i].equals(deniedPermission[j])) {
                    checked = false;
                    break;
                }
            }
        }
        return checked;
    }

    /**
     * @param activity         请求权限的activity
     * @param permissions      Manifest.permission
     * @param grantResults     具体每一项的授权结果
     * @param deniedPermission 需要检查是否被永久拒绝的权限
     * @return 有检查的权限被拒绝且不再显示授权说明时为 true
     */
    public boolean isPermanentlyDenied(Activity activity, String[] permissions, int[] grantResults, String[] deniedPermission) {
        // Only the checked list and the activity are guarded here, so permissions and grantResults
        // must be non-null and the same length.
        if (deniedPermission == null || deniedPermission.length < 1 || activity == null) {
            return false;
        }
        boolean permanently = false;
        for (int i = 0, size = permissions.length; i < size; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (TextUtils.isEmpty(permissions[i])) {
                continue;
            }
            for (int j = 0; j < deniedPermission.length; j++) {
                // After a refusal marked "don't ask again", shouldShowRequestPermissionRationale
                // returns false, and that is what marks a permanent denial here. A single match is
                // enough to return true.
                if (permissions[i].equals(deniedPermission[j]) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, deniedPermission[j])) {
                    permanently = true;
                    break;
                }
            }
        }
        return permanently;
    }

    /**
     * Determine context has access to the given permissions.
     *
     * @param context     to check access for.
     * @param permissions to check.
     * @return true if all permissions are granted, false if at least one permission is not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        // A null or empty list counts as all granted, and this is decided before the context is
        // checked.
        if (permissions == null || permissions.length < 1) {
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        // Stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 跳转到应用权限设置页面
     */
    public void openAppSettings(Context context) {
        try {
            // Opens the system details page for this package by using a package: Uri as the intent
            // data.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } catch (Exception e) {
            // When starting the settings activity throws, a toast is shown instead.
            Toast.makeText(context.getApplicationContext(), R.string.permission_setting_error, Toast.LENGTH_SHORT).show();
        }
    }
}
