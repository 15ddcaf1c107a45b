/*
 * Fills the update dialog's views from an UpdateInfo and turns its two buttons into actions: the
 * ok button queues the apk download with DownloadService, and the cancel button asks the owner to
 * close the dialog through DialogCallback. A view the layout lacks is simply skipped, so the
 * holder also binds a layout that has only some of these ids.
 */
package app.update;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.core.R;
import cn.quavatro.core.module.download.DownloadService;
import download.DownloadRequest;

/**
 * Stand-in (written for the build): binds the update dialog (layout lib_update_app_dialog: {@code title} version
 * name, {@code text} what changed, {@code ok} downloads the apk, {@code cancel} closes; no cancel for a forced
 * update).
 */
public class UpdateViewHolder implements View.OnClickListener {

    public interface DialogCallback {
        void closeDialog();
    }

    public View root;
    public UpdateInfo info;
    public DialogCallback callback;

    public UpdateViewHolder(Activity activity, UpdateInfo info, DialogCallback callback) {
        this(activity.getWindow().getDecorView(), info, callback);
    }

    public UpdateViewHolder(View root, UpdateInfo info, DialogCallback callback) {
        this.root = root;
        this.info = info;
        this.callback = callback;
        // The constructor needs info and its data to be non-null, since both are dereferenced
        // here. A name of 2.1.0 gives the title 发现新版本 V2.1.0, and an empty name gives the bare
        // text.
        UpdateInfo.Data data = info.getData();
        TextView title = root.findViewById(R.id.title);
        if (title != null) {
            title.setText(TextUtils.isEmpty(data.getName()) ? "发现新版本" : "发现新版本 V" + data.getName());
        }
        TextView text = root.findViewById(R.id.text);
        if (text != null) {
            text.setText(data.getDesc());
        }
        View ok = root.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(this);
        }
        View cancel = root.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setVisibility(data.isForce() ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (info == null || callback == null) {
            return;
        }
        UpdateInfo.Data data = info.getData();
        if (v.getId() == R.id.ok && data != null && !TextUtils.isEmpty(data.getUrl())) {
            DownloadService.enqueue(v.getContext(), new DownloadRequest(DownloadRequest.TYPE_APK, data.getUrl(), data.getName()), null);
            // A forced update leaves the dialog open after the download is queued, so the user can
            // not get past it.
            if (!data.isForce()) {
                callback.closeDialog();
            }
        } else if (v.getId() == R.id.cancel) {
            callback.closeDialog();
        }
    }

    /**
     * After release, clicks return at once because callback is null.
     */
    public void release() {
        callback = null;
        info = null;
        root = null;
    }
}
