package app.share;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;
import com.mh.shortx.ui.dialog.share.ShareFeedsDialogFragment;
import cn.quavatro.core.module.download.DownloadService;
import download.DownloadListener;
import download.DownloadRequest;

/**
 * Stand-in (written for the build): copies a post's text to the clipboard and saves its image into the album
 * (requested through ObjectStore, so it has a no-arg ctor).
 */
public class ClipboardShare {

    /**
     * Downloads the image; with insert it is also put into the album. The listener gets the result.
     */
    public void saveImage(FragmentActivity activity, String url, boolean insert, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onComplete(url, "无效的图片地址");
            }
            return;
        }
        DownloadService.enqueue(activity, new DownloadRequest(DownloadRequest.TYPE_IMAGE, url, insert), listener);
    }

    /**
     * Same as {@link #saveImage}: saves the image (e.g. a QR code) whose text the caller put on the clipboard.
     */
    public void shareText(FragmentActivity activity, String url, boolean insert, DownloadListener listener) {
        saveImage(activity, url, insert, listener);
    }

    /**
     * Saves the image into the album and tells when it is saved; the title describes it (the callers copy their text themselves).
     */
    public void copyImages(Context context, String imageUrl, String title) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            DownloadService.enqueue(context, new DownloadRequest(DownloadRequest.TYPE_IMAGE, imageUrl, title, true), new ShareFeedsDialogFragment.SaveCallback("图片"));
        }
    }

    public void share(Context context, String imageUrl, String title) {
        copyImages(context, imageUrl, title);
    }
}
