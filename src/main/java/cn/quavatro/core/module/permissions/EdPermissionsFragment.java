/*
 * Headless, retained fragment that requests runtime permissions for its host activity and reports
 * granted and denied lists through a PermissionHelper.Callback. Once attached, requestPermissions
 * stores the callback and issues the system request under a fixed code. onRequestPermissionsResult
 * classifies each answer, calls the callback, clears it and removes the fragment from its manager.
 * Empty result arrays produce a report of true with both lists empty.
 */
package cn.quavatro.core.module.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionHelper;

public class EdPermissionsFragment extends Fragment {
    /**
     * Results with any other code are ignored and the fragment stays attached.
     */
    private static final int REQUEST_CODE = 102;
    private PermissionHelper.Callback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No view is created, so the fragment adds nothing to the layout.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, and the callback held in its field, across configuration
        // changes while the system dialog is open.
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // With no callback to report to, the fragment only detaches itself.
                if (this.callback == null) {
                    try {
                        FragmentManager manager = getFragmentManager();
                        if (manager != null && !manager.isDestroyed()) {
                            // Removal is committed synchronously and allowed after state saving;
                            // any exception is swallowed so cleanup cannot break the result path.
                            manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    List<String> grantedPermissions = new ArrayList<>();
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0, request = permissions.length;i < request;i++) {
                        // An empty permission name is put in the granted list even when its result
                        // is not granted.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(permissions[i])) {
                            deniedPermissions.add(permissions[i]);
                        } else {
                            grantedPermissions.add(permissions[i]);
                        }
                    }
                    // With empty result arrays the loop does not run, so both lists are empty and
                    // the first argument is true.
                    this.callback.onResult(deniedPermissions.isEmpty(), grantedPermissions, deniedPermissions, shouldShowRationale(deniedPermissions));
                    this.callback = null;
                    try {
                        FragmentManager manager = getFragmentManager();
                        if (manager != null && !manager.isDestroyed()) {
                            manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
        }
    }


    public void requestPermissions(String[] permissions, PermissionHelper.Callback callback) {
        this.callback = callback;
        // The callback must be stored before this call, because the result handler reads it when
        // the system answers with REQUEST_CODE.
        super.requestPermissions(permissions, REQUEST_CODE);
    }

    // True when at least one of the given permissions can no longer show a rationale
    public boolean shouldShowRationale(List<String> permissions) {
        FragmentActivity activity = getActivity();
        boolean shouldRationale = false;
        // Returns false when the list is null or empty or the fragment has no host activity.
        if (permissions != null && permissions.size() >= 1 && activity != null) {
            for (int i = 0, count = permissions.size();i < count;i++) {
                // Stops at the first denied permission for which the platform will not show a
                // rationale.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions.get(i))) {
                    shouldRationale = true;
                    break;
                }
            }
        }
        return shouldRationale;
    }
}
