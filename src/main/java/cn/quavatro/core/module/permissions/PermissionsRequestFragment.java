/*
 * Fragment that runs a permission request inside an existing FragmentManager.
 * PermissionHelper.request creates one, and show stores the callback, packs permissions, hint and
 * canHide into the arguments, and adds the fragment synchronously under the class-name tag. Once
 * the view exists, onViewCreated hands the arguments to PermissionPresenter, which asks the system
 * through requestPermissions and answers through onRequestResult. onRequestResult calls the
 * callback once and removes the fragment.
 */
package cn.quavatro.core.module.permissions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import log.Logger;

import java.util.List;

import app.permission.PermissionPresenter;
import app.permission.PermissionView;

public class PermissionsRequestFragment extends Fragment implements PermissionView {

    /**
     * Matches the activity's code; results that carry any other code are ignored.
     */
    public static final int REQUEST_CODE = 102;

    public PermissionHelper.PermissionCallback callback;
    public final PermissionPresenter presenter = new PermissionPresenter(this);

    @Override
    public void onRequestResult(boolean onlyBaseEnabled, List<String> enabled, List<String> denied, boolean additionalPermissionsDenied) {
        if (callback != null) {
            callback.onResult(onlyBaseEnabled, enabled, denied, additionalPermissionsDenied);
            // Cleared after use, so a second answer cannot reach the caller again.
            callback = null;
        }
        finish();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Implements the PermissionView lookup against this fragment's view and returns null while
        // no view exists.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void finish() {
        try {
            FragmentManager manager = getParentFragmentManager();
            // A missing or destroyed manager leaves nothing to remove, and any failure while
            // removing is swallowed, so finish can be called from any state.
            if (manager == null || manager.isDestroyed()) {
                return;
            }
            // Synchronous removal that tolerates state loss, so it also works after the host has
            // saved its state.
            manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    public boolean show(FragmentManager manager,
                        String[] permissions,
                        CharSequence hint,
                        boolean canHide,
                        PermissionHelper.PermissionCallback callback) {
        // Stored before any check, so a failed show still leaves the callback on this fragment;
        // the caller then reports the failure itself.
        this.callback = callback;
        try {
            boolean shown;
            if (manager == null || manager.isDestroyed()) {
                return false;
            }

            Bundle bundle = new Bundle();
            bundle.putStringArray("permissions", permissions);
            // A null hint is stored as null.
            bundle.putString("hint", hint == null ? null : hint.toString());
            // Stored under confirmable, the same key the activity's intent uses, so the presenter
            // receives the same values from both hosts.
            bundle.putBoolean("confirmable", canHide);
            setArguments(bundle);
            // commitNow runs the add before returning, so by the time true is returned the
            // fragment is attached to the manager.
            manager.beginTransaction()
                    .add(this, PermissionsRequestFragment.class.getName())
                    .commitNowAllowingStateLoss();
            shown = true;

            return shown;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void requestPermissions(String[] permissions) {
        super.requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its callback and presenter, across configuration changes of
        // the host.
        setRetainInstance(true);
        Logger.log("EdPermissions", "PermissionsRequestFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(presenter.getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        // Dropping the callback means a result that arrives after destruction calls nobody.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results arrive here because requestPermissions goes through the fragment rather than the
        // host activity.
        switch (requestCode) {
            case REQUEST_CODE:
                presenter.onRequestPermissionsResult(permissions, grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments there is nothing to ask for, so the fragment removes itself without
        // calling the callback.
        if (bundle == null) {
            finish();
            return;
        }

        presenter.showPermissionRequest(getContext(),
                bundle.getStringArray("permissions"),
                bundle.getString("hint"),
                bundle.getBoolean("confirmable", false));
    }
}
