/*
 * Download callback that re-enables a view once a download ends, holding the view only weakly so a
 * pending download keeps no view alive. Completion, failure and file-ready all end in restoreView.
 * File-ready also shows a short toast from a string resource first.
 */
package app.image;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import download.DownloadListener;

import cn.quavatro.core.R;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.AppContext;

/**
 * Re-enables the given view once the download has finished.
 */
public class ViewImageSaveListener implements DownloadListener {
	public final WeakReference<View> viewRef;

	public ViewImageSaveListener(View view) {
		this.viewRef = view == null ? null : new WeakReference<>(view);
	}

	@Override
	public void onProgress(String url, float total, long current) {

	}

	@Override
	public void onComplete(String id, String file) {
		restoreView();
	}

	@Override
	public void onFailure(String id) {
		restoreView();
	}

	@Override
	public boolean onFileReady(String id, Uri uri, File file) {
		View view = viewRef == null ? null : viewRef.get();
		if (view != null) {
			view.setEnabled(true);
		}
		Toast.makeText(AppContext.getContext(), R.string.download_msg_image_save_dicm, Toast.LENGTH_SHORT).show();
		restoreView();
		return false;
	}

	/**
	 * Enables the view if it still exists, then clears the reference so later callbacks leave it
	 * alone. A null view given to the constructor makes this do nothing.
	 */
	public void restoreView() {
		View view = viewRef == null ? null : viewRef.get();
		if (view != null) {
			view.setEnabled(true);
		}
		if (viewRef != null) {
			viewRef.clear();
		}
	}
}
