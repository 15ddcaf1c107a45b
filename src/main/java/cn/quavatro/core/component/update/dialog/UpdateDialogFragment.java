/*
 * Shows the same update prompt as a dialog fragment over a FragmentActivity. showUpdateDialog puts
 * the UpdateInfo into the fragment arguments, onCreateView inflates the shared layout, and
 * onViewCreated builds an UpdateViewHolder on that view with this fragment as its callback. The
 * holder is released in onDestroyView, and closeDialog dismisses even after state was saved.
 * onStart makes the dialog non-cancelable and lets touches outside its window reach the windows
 * below.
 */
package cn.quavatro.core.component.update.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.R;

import app.update.UpdateViewHolder;

import app.update.UpdateInfo;

public class UpdateDialogFragment extends BaseDialogFragment implements UpdateViewHolder.DialogCallback {
	public UpdateViewHolder updateHelper;

	/**
	 * 显示对话框
	 * @param activity activity
	 * @param data 数据
	 */
	public static void showUpdateDialog(FragmentActivity activity, UpdateInfo data){
		if(activity == null || data == null || data.getData() == null){
			return;
		}
		UpdateDialogFragment fragment = new UpdateDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("data",data);
		fragment.setArguments(arguments);
		// The class name serves as the fragment tag.
		fragment.show(activity.getSupportFragmentManager(),UpdateDialogFragment.class.getName());
	}

	@Override
	public void closeDialog() {
		dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,R.style.CommonAppDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lib_update_app_dialog,container);
	}

	@Override
	public void onDestroyView() {
		if(updateHelper != null){
			updateHelper.release();
			updateHelper = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Neither an outside touch nor the back key cancels the dialog; FLAG_NOT_TOUCH_MODAL
		// passes touches outside the dialog window to the windows behind it.
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(false);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UpdateInfo info = (UpdateInfo) getArguments().getSerializable("data");
		// Missing arguments end the dialog at once, before any holder exists for onDestroyView to
		// release.
		if(info == null || info.getData() == null){
			dismissAllowingStateLoss();
			return;
		}
		updateHelper = new UpdateViewHolder(view,info,this);
	}

	@Override
	public void show(@NonNull FragmentManager manager, @Nullable String tag) {
		try{
			super.show(manager, tag);
		}catch (Exception ignored){
			// show throws once the host has saved its state; this fallback commit allows state
			// loss, so the fragment is still added.
			manager.beginTransaction().add(this,tag).commitAllowingStateLoss();
		}
	}
}
