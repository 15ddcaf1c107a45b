/*
 * Activity that runs a permission request when only a Context is available. start passes
 * permissions, hint and the confirmable flag as intent extras, and hands the callback over through
 * the static pendingCallback field, which onCreate moves into the instance field and clears.
 * PermissionPresenter drives the screen and the system request through the PermissionView methods.
 * Its final answer arrives in onRequestResult, which calls the callback once and closes the
 * activity.
 */
package cn.quavatro.core.module.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import cn.quavatro.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.permission.PermissionPresenter;
import app.permission.PermissionView;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StatusBarUtils;

public class PermissionsRequestActivity extends Activity implements PermissionView {

    /**
     * Same value as the fragment's code; onRequestPermissionsResult forwards only answers that
     * carry it.
     */
    public static final int REQUEST_CODE = 102;
    // 启动 Activity 前暂存的回调，在 onCreate 中交接给实例
    public static PermissionHelper.PermissionCallback pendingCallback;

    public static void start(Context context,
                             String hint,
                             boolean confirmable,
                             PermissionHelper.PermissionCallback callback,
                             String... permissions) {
        // A repeated tap within the guard's window returns silently, without calling the callback.
        if (ObjectStore.getByType(ClickGuard.class).isFastClickTagged("PermissionsRequestActivity")) return;

        if (context == null) {
            if (callback != null) {
                callback.onResult(false, new ArrayList<>(), new ArrayList<>(), false);
            }
            return;
        }

        // Checking again here means a direct call to start also answers at once when nothing is
        // missing.
        if (PermissionHelper.hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onResult(true, permissions == null ? new ArrayList<>() : Arrays.asList(permissions), new ArrayList<>(), false);
            }
            return;
        }

        try {
            // Set before startActivity so that onCreate finds it. It is cleared again if launching
            // throws, so a later launch does not pick up a stale callback.
            pendingCallback = callback;
            Intent intent = new Intent(context, PermissionsRequestActivity.class);
            intent.putExtra("permissions", permissions);
            intent.putExtra("hint", hint);
            intent.putExtra("confirmable", confirmable);
            // NEW_TASK lets a context that is not an Activity, such as the application context,
            // start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            pendingCallback = null;
        }
    }

    public PermissionHelper.PermissionCallback callback;
    public final PermissionPresenter presenter = new PermissionPresenter(this);

    @Override
    public void onRequestResult(boolean onlyBaseEnabled, List<String> enabled, List<String> denied, boolean additionalPermissionsDenied) {
        if (callback != null) {
            callback.onResult(onlyBaseEnabled, enabled, denied, additionalPermissionsDenied);
            // Cleared after the first call, so the callback fires at most once.
            callback = null;
        }
        finish();
    }

    @Override
    public void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        StatusBarUtils statusBarUtils = ObjectStore.getByType(StatusBarUtils.class);
        statusBarUtils.setTransparentStatusBar(getWindow());
        // Status bar icons are dark when the primary colour is light, and light otherwise.
        statusBarUtils.setStatusBarDarkIcon(getWindow(), !statusBarUtils.isLightColor(getResources().getColor(R.color.colorPrimary)));
        statusBarUtils.setNavigationBarColor(window, getResources().getColor(R.color.colorNavigation));

        setContentView(presenter.getLayoutId());

        // Takes over the callback handed on by start; clearing the static field stops the next
        // start from inheriting it.
        callback = pendingCallback;
        pendingCallback = null;

        Intent intent = getIntent();
        // The presenter reads the same extras that start wrote; a missing confirmable extra
        // defaults to false.
        presenter.showPermissionRequest(this,
                intent.getStringArrayExtra("permissions"),
                intent.getStringExtra("hint"),
                intent.getBooleanExtra("confirmable", false));
    }

    @Override
    public void onDestroy() {
        // Clearing both references means a result that arrives after destruction reaches no
        // callback.
        callback = null;
        pendingCallback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                presenter.onRequestPermissionsResult(permissions, grantResults);
                break;
            default:
                break;
        }
    }
}
