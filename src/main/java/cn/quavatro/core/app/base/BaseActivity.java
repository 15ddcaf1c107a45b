/*
 * Activity base that runs a fixed creation sequence and makes state restoration wait for runtime
 * permissions. onCreate applies the status bar colors, sets the layout, calls initViews and then
 * checkPermissions. restoreFromBundle runs only once every required permission is granted, either
 * at once or after the permission result or a retry. Denials show dialogs that cannot be cancelled
 * and that retry the check, open app settings or finish the activity. Saved state is written under
 * this activity's toString key.
 */
package cn.quavatro.core.app.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.quavatro.core.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ObjectStore;
import app.platform.PermissionHelper;
import app.platform.StatusBarUtils;
import statesave.StatefulComponent;

public abstract class BaseActivity extends AppCompatActivity
		implements StatefulComponent{

	/**
	 * Set to this in onCreate and cleared in onDestroy; the permission code and dialogs use it, so
	 * they must run in between.
	 */
	public Activity hostActivity;

	public Bundle savedState;

	public void initContentView(){
		int resId=getLayoutId();
		// A layout id of 0 or less skips setContentView, leaving initViews to build the UI.
		if(resId>0){
			setContentView(resId);
		}
	}

	@LayoutRes
	public abstract int getLayoutId();

	public void applyStatusBar(StatusBarUtils bar){
		// Dark status bar icons are chosen when the primary color is not light, so they stay
		// readable against it.
		bar.setStatusBarDarkIcon(this.getWindow(), !bar.isLightColor(this.getResources().getColor(R.color.colorPrimary)));
		bar.setNavigationBarColor(this.getWindow(), this.getResources().getColor(R.color.colorNavigation));
	}

	public abstract void initViews();

	public String[] getRequiredPermissions(){
		return null;
	}

	public String[] getOptionalPermissions(){
		return null;
	}

	public static final int REQUEST_CODE_PERMISSIONS = 101;

	public final void checkPermissions(boolean request, Bundle savedInstanceState) {
		String[] perms = this.getRequiredPermissions();
		// Only required permissions decide whether to ask; when there are none, or all are held,
		// optional ones are never requested and state is restored at once.
		if (perms != null && perms.length >= 1 && !ObjectStore.getByType(PermissionHelper.class).hasPermissions(hostActivity, perms)) {
			List<String> required = collectPermissions();
			// The list is empty when every required entry is null or empty, and state is then
			// restored without a request.
			if (required.size() > 0) {
				requestPermissions(request, required.toArray(new String[required.size()]));
			}else{
				restoreFromBundle(savedInstanceState);
			}
		} else {
			restoreFromBundle(savedInstanceState);
		}
	}

	/**
	 * Required entries come first, then optional ones; null and empty strings are dropped, and
	 * duplicates are kept.
	 */
	public List<String> collectPermissions(){
		String[] required = this.getRequiredPermissions();
		List<String> perms = new ArrayList<>();
		if (required != null) {
			for (int i = 0; i < required.length; i++) {
				if (!TextUtils.isEmpty(required[i])) {
					perms.add(required[i]);
				}
			}
		}
		String[] optional = this.getOptionalPermissions();
		if (optional != null) {
			for (int i = 0; i < optional.length; i++) {
				if (!TextUtils.isEmpty(optional[i])) {
					perms.add(optional[i]);
				}
			}
		}
		return perms;
	}

	/**
	 * Never returns null; when there are no permissions it returns an empty array.
	 */
	public String[] getPermissionArray(){
		List<String> perms = collectPermissions();
		if (perms.size() > 0) {
			return perms.toArray(new String[perms.size()]);
		} else {
			return new String[0];
		}
	}

	public void requestPermissions(boolean request, String[] perms) {
		ActivityCompat.requestPermissions(hostActivity, perms, REQUEST_CODE_PERMISSIONS);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning false finishes the activity before hostActivity or the layout is set.
		if(!shouldInit(savedInstanceState)){
			this.finish();
			return;
		}
		this.applyStatusBar(ObjectStore.getByType(StatusBarUtils.class));
		this.hostActivity =this;
		this.savedState = savedInstanceState;
		this.initContentView();
		this.initViews();
		// Keeping savedState in a field lets a later restore, after a permission dialog, still see
		// the Bundle from creation.
		this.checkPermissions(true,savedState);
	}

	public boolean shouldInit(Bundle savedInstanceState){
		return true;
	}

	@Override
	public void onDestroy() {
		hostActivity =null;
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSIONS) {
			String[] perms = this.getRequiredPermissions();
			// Only the required permissions are checked here, so a denied optional permission
			// still leads to restoreFromBundle.
			if (perms != null && !ObjectStore.getByType(PermissionHelper.class).noneDenied(permissions, grantResults, perms)) {
				// If a permission is permanently denied, OK opens a second dialog together with
				// app settings and Cancel finishes; otherwise OK asks again through
				// checkPermissions and Cancel finishes.
				if (ObjectStore.getByType(PermissionHelper.class).isPermanentlyDenied(hostActivity, permissions, grantResults, perms)) {
					new AlertDialog.Builder(this)
							.setMessage(R.string.dialog_some_permissions_denied_message)
							.setCancelable(false)
							.setPositiveButton(R.string.dialog_some_permissions_denied_btn_ok,
									(dialog,which)->{
										showDeniedDialog(dialog,which);
									})
							.setNegativeButton(R.string.dialog_some_permissions_denied_btn_cancel,
									(dialog,which)-> {
										onDeniedExit(dialog,which);
									})
							.show();
				} else {
					new AlertDialog.Builder(this)
							.setMessage(R.string.dialog_permissions_denied_message)
							.setCancelable(false)
							.setPositiveButton(R.string.dialog_permissions_denied_btn_ok,
									(dialog,which)-> {
										onDeniedRetry(dialog,which);
									})
							.setNegativeButton(R.string.dialog_permissions_denied_btn_cancel,
									(dialog,which)-> {
										onDeniedFinish(dialog,which);
									})
							.show();
				}
			} else {
				restoreFromBundle(savedState);
			}
		}
	}

	public final void onDeniedExit(DialogInterface dialog, int which) {
		this.finish();
	}

	public final void onDeniedRetry(DialogInterface dialog, int which) {
		checkPermissions(false,savedState);
	}

	public final void onDeniedFinish(DialogInterface dialog, int which) {
		this.finish();
	}

	public final void onRetryClick(DialogInterface dialog, int which) {
		checkPermissions(false,savedState);
	}

	public final void onExitClick(DialogInterface dialog, int which) {
		this.finish();
	}

	/**
	 * Shows the retry-or-exit dialog and at once opens the app's settings screen over it, so the
	 * user can grant the permission there and then press retry to check again.
	 */
	public final void showDeniedDialog(DialogInterface dialog, int which) {
		new AlertDialog.Builder(this.hostActivity)
				.setMessage(R.string.dialog_some_check_permissions_denied_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_some_check_permissions_denied_btn_ok,
						(dialog1,which1) -> {
							onRetryClick(dialog1,which1);
						})
				.setNegativeButton(R.string.dialog_some_check_permissions_denied_btn_cancel,
						(dialog2,which2) -> {
							onExitClick(dialog2,which2);
						})
				.show();
		ObjectStore.getByType(PermissionHelper.class).openAppSettings(hostActivity);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState, this.toString());
	}
}
