/*
 * Runs a runtime-permission request for a PermissionView. It checks whether the permissions are
 * held, can show a hint or a confirm panel from the view's layout, asks the view to launch the
 * system request, and turns the grant results into passed and denied lists with a never-ask flag.
 * showPermissionRequest stores the permissions in a field that onClick reuses, so it must run
 * first. The view must forward the system result to onRequestPermissionsResult.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.core.module.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionPresenter implements View.OnClickListener {

    public final PermissionView view;
    public String[] permissions = null;

    public PermissionPresenter(@NonNull PermissionView view) {
        this.view = view;
    }

    /**
     * 检测权限，如果存在未授权的权限则执行申请流程，需要在 onRequestPermissionsResult 中响应回调
     *
     * @param context     上下文，验证
     * @param stringArray 要验证的权限
     * @param desc        提示文本，为空或空字符串时不提示
     * @param isConfirm   确定模式，提示的文本下面显示确定和取消
     */
    public void showPermissionRequest(Context context,
                                      String[] stringArray,
                                      CharSequence desc,
                                      boolean isConfirm) {
        this.permissions = stringArray;
        // When everything is already granted, success is reported at once with every permission
        // passed and none denied. A null array yields an empty list.
        if (PermissionHelper.hasPermissions(context, this.permissions)) {
            view.onRequestResult(
                    true,
                    this.permissions == null ? new ArrayList<>() : Arrays.asList(this.permissions),
                    new ArrayList<>(),
                    false
            );
        } else {
            if (TextUtils.isEmpty(desc)) {
                view.requestPermissions(this.permissions);
            } else {
                // Confirm mode fills the hint, wires ok and cancel to this presenter, and shows
                // the panel. The system request waits until ok is pressed.
                if (isConfirm) {
                    View root = this.view.findViewById(
                            R.id.id_permissions_confirm_container
                    );
                    // Without the panel in the view's layout, the request goes straight to the
                    // system.
                    if (root == null) {
                        this.view.requestPermissions(this.permissions);
                    } else {
                        ((TextView) root.findViewById(R.id.id_permissions_confirm_hint)).setText(
                                desc
                        );
                        root.findViewById(R.id.ok).setOnClickListener(this);
                        View cancel = root.findViewById(R.id.cancel);
                        if (cancel != null) {
                            cancel.setOnClickListener(this);
                        }
                        root.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hint mode shows the text and requests immediately, without waiting for the
                    // user.
                    View root = this.view.findViewById(R.id.id_permissions_container);
                    if (root == null) {
                        this.view.requestPermissions(this.permissions);
                    } else {
                        ((TextView) root.findViewById(R.id.id_permissions_hint)).setText(
                                desc
                        );
                        root.setVisibility(View.VISIBLE);
                        this.view.requestPermissions(this.permissions);
                    }
                }
            }
        }
    }

    /**
     * 是否存在被设为不再询问的权限
     *
     * @param noPass 失败的条目
     * @return true 存在被设为永不询问的权限
     */
    public final boolean isPermanentlyDenied(List<String> noPass) {
        if (noPass != null && noPass.size() >= 1) {
            int n = noPass.size();
            for (int i = 0; i < n; i++) {
                // On Android, a denied permission with no rationale to show is treated as set to
                // never ask. One such permission is enough to return true.
                if (!view.shouldShowRequestPermissionRationale(noPass.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 权限请求视图的布局
     *
     * @return 布局 id
     */
    public int getLayoutId() {
        return R.layout.lib_permissions_request_view;
    }

    /**
     * grantResults must be at least as long as permissions.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> noPass = new ArrayList<>();
        List<String> pass = new ArrayList<>();
        for (int i = 0, iSize = permissions.length; i < iSize; i++) {
            // An empty permission name is counted as passed even when it was not granted.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(permissions[i])) {
                noPass.add(permissions[i]);
            } else {
                pass.add(permissions[i]);
            }
        }
        view.onRequestResult(
                noPass.isEmpty(),
                pass,
                noPass,
                isPermanentlyDenied(noPass)
        );
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = v.getParent();
        // Ok launches the stored request and hides its parent, the panel when ok sits directly
        // inside it. Any other clicked id is treated as cancel and reports failure with empty
        // lists.
        if (v.getId() == R.id.ok) {
            view.requestPermissions(this.permissions);
            if (parent != null && parent instanceof View) {
                ((View) parent).setVisibility(View.GONE);
            }
        } else {
            // cancel
            view.onRequestResult(
                    false,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    false
            );
        }
    }
}
