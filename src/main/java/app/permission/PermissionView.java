/*
 * The screen side of the permission flow: it receives the outcome, launches the system request,
 * answers rationale queries and locates the panels.
 */
package app.permission;

import android.view.View;

import androidx.annotation.IdRes;

import java.util.List;

public interface PermissionView {

    void onRequestResult(boolean isPassAll, List<String> pass, List<String> noPass, boolean isNeverSet);

    void requestPermissions(String[] permissions);

    boolean shouldShowRequestPermissionRationale(String permissionName);

    <T extends View> T findViewById(@IdRes int id);

}
