/*
 * Checks and requests Android runtime permissions through two routes. The static route
 * (requestPermissions, requestStoragePermissions, requestWithCallback) first checks grant state
 * with hasPermissions and, if anything is missing, starts PermissionsRequestActivity, whose answer
 * comes back later through PermissionCallback. requestPermissions then passes that answer to
 * handleResult, which calls the consumer on success and otherwise shows a toast or the settings
 * dialog. The instance route, request, uses the FragmentManager captured at construction and adds
 * a fresh PermissionsRequestFragment to it. Both routes answer at once, with no UI, when every
 * permission is already granted.
 */
package cn.quavatro.core.module.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppContext;

import app.core.ObjectStore;

import functional.NamedConsumer;


public class PermissionHelper {

    /**
     * Manager that request and the fragment helpers add PermissionsRequestFragment to; the three
     * constructors differ only in where it comes from.
     */
    public final FragmentManager fragmentManager;

    public PermissionHelper(@NonNull FragmentActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public PermissionHelper(@NonNull Fragment fragment) {
        // A fragment contributes its parent manager, so the request fragment is added beside it
        // rather than as its child.
        this.fragmentManager = fragment.getParentFragmentManager();
    }

    public PermissionHelper(@NonNull FragmentManager manager) {
        this.fragmentManager = manager;
    }

    /**
     * 判断权限是否获取
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // 需要进行判断的权限
        if (permissions == null || permissions.length < 1) {
            // A null or empty list means there is nothing to check, so it counts as granted;
            // request depends on this when filterAndroidPermissions returns null.
            return true;
        }

        if (context == null) {
            // A null context falls back to the application-wide context, and the method throws
            // only if that is also null.
            context = AppContext.getContext();
        }

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // Stops at the first permission that is not granted, so one missing permission out of
        // three returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通用权限处理
     */
    public static void handleResult(NamedConsumer callback,
                                    Context context,
                                    boolean granted,
                                    List enabled,
                                    List denied,
                                    boolean additionalPermissionsDenied) {
        // Only the granted flag and the last flag are read here; the enabled and denied lists are
        // not used.
        if (granted) {
            if (callback != null) {
                callback.accept(Boolean.TRUE);
            }
        } else {
            // If some permission can no longer be prompted for, the dialog sends the user to
            // system settings; otherwise a short toast is shown. On refusal the callback is not
            // called at all, so callers only hear about success.
            if (additionalPermissionsDenied) {
                showDeniedDialog(context);
            } else {
                Toast.makeText(AppContext.getContext(), R.string.dialog_permissions_denied_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void showDeniedDialog(Context context) {
        // Needs a context that can host a window, such as an Activity. The dialog cannot be
        // dismissed by back or an outside touch, only by its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_some_permissions_denied_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok, (dialogInterface, i) -> openAppSettings(context, dialogInterface, i))
                .setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel, (dialogInterface, i) -> onDialogCancel(dialogInterface, i));
        builder.show();
    }

    /**
     * 打开app 系统权限设置
     */
    public static void openAppSettings(Context context, DialogInterface dialogInterface, int i) {
        // Delegates to the platform helper looked up in ObjectStore by type; the dialog and button
        // arguments are ignored.
        ObjectStore.getByType(app.platform.PermissionHelper.class).openAppSettings(context);
    }

    /**
     * 取消按钮，不做处理
     */
    public static void onDialogCancel(DialogInterface dialogInterface, int i) {

    }

    /**
     * 请求权限
     *
     * @param permissions 需要的权限
     */
    public static void requestPermissions(Context context,
                                          String hint,
                                          NamedConsumer<Boolean> callback,
                                          String... permissions) {
        // With no context nothing happens, and the callback is never invoked.
        if (context == null) return;

        // canHide is always false on this route, and the four-part result is adapted into
        // handleResult.
        requestWithCallback(context, hint, false, (allGranted, enabled, deniedAfterRequest, permanentlyDenied) -> {
            handleResult(callback, context, allGranted, enabled, deniedAfterRequest, permanentlyDenied);
        }, permissions);
    }

    /**
     * 请求权限，异步回调
     */
    public static void requestWithCallback(Context context,
                                           String hint,
                                           boolean canHide,
                                           PermissionCallback callback,
                                           String... permissions) {
        // Unlike requestPermissions, a null context still produces a callback, which reports not
        // granted with empty lists.
        if (context == null) {
            if (callback != null) {
                callback.onResult(false, new ArrayList<>(), new ArrayList<>(), false);
            }
            return;
        }

        // When everything is already granted, success is reported at once with all requested
        // permissions as enabled, and no screen is opened.
        if (hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onResult(true, permissions == null ? new ArrayList<>() : Arrays.asList(permissions), new ArrayList<>(), false);
            }
            return;
        }

        // Otherwise the activity checks again, stores the callback and starts, and the answer
        // arrives later, asynchronously.
        PermissionsRequestActivity.start(context, hint, canHide, callback, permissions);
    }

    /**
     * 权限申请，权限请求回调
     */
    public static void requestStoragePermissions(final Context context,
                                                 NamedConsumer<Boolean> granted) {
        if (context == null) return;
        String[] permissions;
        // From the TIRAMISU API level on, image access is requested as READ_MEDIA_IMAGES; earlier
        // levels ask for the external storage read and write pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // 权限判断
        PermissionHelper.requestPermissions(context, AppContext.getString(R.string.permission_tip_storage), granted, permissions);
    }

    /**
     * Returns the fragment already registered under the class-name tag, or adds a new one. It
     * returns null only if adding throws; if the manager is destroyed, the new fragment is
     * returned without being added.
     */
    public final PermissionsRequestFragment getOrCreateFragment() {
        PermissionsRequestFragment fragment = null;

        String fragmentTag = PermissionsRequestFragment.class.getName();
        try {
            fragment = (PermissionsRequestFragment) fragmentManager.findFragmentByTag(fragmentTag);
        } catch (Exception e) {
        }
        if (fragment == null) {
            fragment = new PermissionsRequestFragment();
            try {
                if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                    fragmentManager.beginTransaction().add(fragment, fragmentTag).commitNowAllowingStateLoss();
                }
            } catch (Exception e1) {
                return null;
            }
        }
        return fragment;
    }

    /**
     * Keeps only non-null entries starting with "android.permission", so
     * {"android.permission.CAMERA", null, "custom.X"} becomes {"android.permission.CAMERA"}. When
     * no entry matches, the result is null rather than an empty array.
     */
    public final String[] filterAndroidPermissions(String[] permissions) {
        if (permissions == null) return permissions;

        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (permission != null && permission.startsWith("android.permission")) {
                permissionList.add(permission);
            }
        }

        return permissionList.size() < 1 ? null : permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * Removes any request fragment still attached under the shared tag and returns a new,
     * unattached one, so each request starts with its own presenter and callback.
     */
    public final PermissionsRequestFragment resetFragment() {
        String fragmentTag = PermissionsRequestFragment.class.getName();
        try {
            PermissionsRequestFragment fragment = (PermissionsRequestFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                fragment.finish();
            }
        } catch (Exception e) {

        }

        return new PermissionsRequestFragment();
    }

    public void request(PermissionCallback callback, String hint, boolean canHide, String... permissions) {
        // A list with no android.permission entries becomes null here, and hasPermissions treats
        // null as granted, so the callback reports success with an empty enabled list.
        permissions = filterAndroidPermissions(permissions);

        if (hasPermissions(AppContext.getContext(), permissions)) {
            if (callback != null) {
                callback.onResult(true, permissions == null ? new ArrayList<>() : Arrays.asList(permissions), new ArrayList<>(), false);
            }
            return;
        }

        // Without a manager no UI can be shown, so every requested permission is reported as
        // denied.
        if (fragmentManager == null) {
            if (callback != null) {
                callback.onResult(false, new ArrayList<>(), permissions == null ? new ArrayList<>() : Arrays.asList(permissions), false);
            }
            return;
        }

        PermissionsRequestFragment fragment;
        // show returns false when the manager is destroyed or the transaction throws, and that
        // case is reported as all denied. On success the fragment calls the callback itself once
        // the user answers.
        if (!(fragment = resetFragment()).show(fragmentManager, permissions, hint, canHide, callback) && callback != null) {
            callback.onResult(false, new ArrayList<>(), permissions == null ? new ArrayList<>() : Arrays.asList(permissions), false);
        }
    }

    /**
     * Callers in this file pass true as the first flag only when every permission is already
     * granted. handleResult reads the last flag as the signal to show the settings dialog.
     */
    public interface PermissionCallback {
        void onResult(boolean onlyBaseEnabled, List<String> enabled, List<String> denied, boolean additionalPermissionsDenied);
    }
}
