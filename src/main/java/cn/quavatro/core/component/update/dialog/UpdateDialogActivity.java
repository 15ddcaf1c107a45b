/*
 * Shows an app update prompt as a full activity: startUpdateDialog packs the UpdateInfo into the
 * intent, and onCreate reads it back and hands it to UpdateViewHolder. The holder calls
 * closeDialog to end the activity and is released in onDestroy. The back key is swallowed, so the
 * prompt goes away only through closeDialog.
 */
package cn.quavatro.core.component.update.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;

import app.update.UpdateViewHolder;

import app.update.UpdateInfo;

public class UpdateDialogActivity extends FragmentActivity implements UpdateViewHolder.DialogCallback {
	public UpdateViewHolder updateHelper;

	/**
	 * 显示更新对话框
	 * @param context 上下文
	 * @param data 更新信息
	 */
	public static void startUpdateDialog(Context context, UpdateInfo data){
		// Returns without starting anything when the info or its payload is missing.
		if(context == null || data == null || data.getData() == null){
			return;
		}
		Intent intent = new Intent(context, UpdateDialogActivity.class);
		intent.putExtra("data",data);
		if(!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void closeDialog() {
		finish();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_update_app_dialog);
		UpdateInfo info = (UpdateInfo) getIntent().getSerializableExtra("data");
		// An intent without a usable extra closes the activity before the holder is built.
		if(info == null || info.getData() == null){
			finish();
			return;
		}
		updateHelper = new UpdateViewHolder(this,info,this);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onDestroy() {
		if(updateHelper != null){
			updateHelper.release();
			updateHelper = null;
		}
		super.onDestroy();
	}
}
