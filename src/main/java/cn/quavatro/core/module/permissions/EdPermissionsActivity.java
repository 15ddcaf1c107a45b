/*
 * Runs a runtime permission request in a standalone activity and reports the outcome through a
 * PermissionHelper.Callback. launch() returns early when the guard reports blocked, when the
 * context is null, or when every permission is already held. Otherwise it parks the callback in a
 * static field and starts the activity in a new task. onCreate moves that callback into the
 * instance and asks the system, and onRequestPermissionsResult splits the answers into granted and
 * denied lists, calls the callback and finishes. Only one pending callback is held, so a second
 * launch before onCreate replaces the first.
 */
package cn.quavatro.core.module.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import guard.PermissionGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionHelper;

import service.ServiceManager;

public class EdPermissionsActivity extends Activity {
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code is
     * ignored and the activity stays open.
     */
    private static final int REQUEST_CODE = 102;
    // Handed over from launch() to the started activity instance
    private static PermissionHelper.Callback pendingCallback;
    /**
     * Instance-owned copy of the callback, set to null after reporting so a result is delivered at
     * most once.
     */
    private PermissionHelper.Callback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Take the handed-over callback and clear the static slot in the same step, so a later
        // launch never picks up a callback that was already consumed.
        this.callback = pendingCallback;
        pendingCallback = null;
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Without a handed-over callback there is nobody to report to, so the activity closes
        // without requesting anything.
        if (this.callback == null) {
            this.finish();
        } else if (PermissionHelper.hasPermissions(this, permissions)) {
            // Permissions may have been granted between launch() and now, so the request is
            // skipped and every requested name is reported as granted; a missing extra gives an
            // empty list.
            this.callback.onResult(true, permissions == null ? new ArrayList<>() : Arrays.asList(permissions), new ArrayList<>(), false);
            this.callback = null;
            this.finish();
        } else {
            // The activity stays open until the system answers in onRequestPermissionsResult with
            // REQUEST_CODE.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onDestroy() {
        this.callback = null;
        // Clearing the static slot here also discards a callback stored by a newer launch() that
        // no activity has taken yet.
        pendingCallback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                if (this.callback == null) {
                    this.finish();
                } else {
                    List<String> grantedPermissions = new ArrayList<>();
                    List<String> deniedPermissions = new ArrayList<>();
                    // With empty result arrays, the requested permissions are reported as denied.
                    String[] requested = getIntent().getStringArrayExtra("permissions");
                    if (grantResults.length == 0 && requested != null) {
                        deniedPermissions.addAll(Arrays.asList(requested));
                    }
                    for (int i = 0, request = permissions.length;i < request;i++) {
                        // An empty permission name counts as granted whatever its result: names
                        // ["", "CAMERA"] with results [denied, denied] give granted [""] and
                        // denied ["CAMERA"].
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(permissions[i])) {
                            deniedPermissions.add(permissions[i]);
                        } else {
                            grantedPermissions.add(permissions[i]);
                        }
                    }
                    // The first argument is true only when the denied list is empty; the last
                    // comes from checking the denied names.
                    this.callback.onResult(deniedPermissions.isEmpty(), grantedPermissions, deniedPermissions, shouldShowRationale(deniedPermissions));
                    this.callback = null;
                    this.finish();
                }
                break;
            }
        }
    }


    // True when at least one of the given permissions can no longer show a rationale
    private boolean shouldShowRationale(List<String> permissions) {
        boolean shouldRationale = false;
        // A null or empty list yields false without asking the platform.
        if (permissions != null && permissions.size() >= 1) {
            for (int i = 0, count = permissions.size();i < count;i++) {
                // Stops at the first denied permission for which the platform will not show a
                // rationale.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions.get(i))) {
                    shouldRationale = true;
                    break;
                }
            }
        }
        return shouldRationale;
    }

    public static void launch(Context context, PermissionHelper.Callback callback, String... permissions) {
        // When blocked, the method returns without calling the callback, so the caller receives no
        // result at all.
        if (ServiceManager.get(PermissionGuard.class).isBlocked()) {
            return;
        }
        if (context == null) {
            if (callback != null) {
                callback.onResult(false, new ArrayList<>(), new ArrayList<>(), false);
            }
            return;
        }
        if (PermissionHelper.hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onResult(true, permissions == null ? new ArrayList<>() : Arrays.asList(permissions), new ArrayList<>(), false);
            }
            return;
        }
        try {
            // Stored before startActivity because onCreate reads it; if starting throws, the slot
            // is cleared and the callback is never called.
            EdPermissionsActivity.pendingCallback = callback;
            Intent intent = new Intent(context, EdPermissionsActivity.class);
            intent.putExtra("permissions", permissions);
            // NEW_TASK lets a non-activity context, such as an application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            EdPermissionsActivity.pendingCallback = null;
        }
    }

}
