/*
 * Turns app download callbacks into status text on a single TextView. Each state sets its own
 * label, and a percentage is added while active or paused. The view is held only weakly, so every
 * callback first resolves it and does nothing if no view was given or it has been collected.
 */
package app.download2;

import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import java.lang.ref.WeakReference;

/*******************************************************************************
 * 在TextView上显示下载状态
 *******************************************************************************/
public class DownloadTextListener implements TTAppDownloadListener {

    /**
     * Null when constructed without a view; every callback treats that the same as a collected
     * view.
     */
    public final WeakReference<TextView> ref;

    public DownloadTextListener(TextView tV) {
        ref = tV == null ? null : new WeakReference<>(tV);
    }

    @Override
    public void onIdle() {
        TextView tV = ref == null ? null : ref.get();
        if (tV != null) {
            tV.setText("开始下载");
        }
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        TextView tV = ref == null ? null : ref.get();
        if (tV != null) {
            // A non-positive total means the size is unknown, so the label shows 0% instead of
            // dividing by zero.
            if (totalBytes <= 0L) {
                tV.setText("下载中 : 0%");
            } else {
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 51200 / 2048 = 25%.
                tV.setText("下载中 : " + currBytes * 100L / totalBytes + "%");
            }
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        TextView tV = ref == null ? null : ref.get();
        if (tV != null) {
            // With an unknown size the paused label is shown without a percentage.
            if (totalBytes <= 0L) {
                tV.setText("下载暂停");
            } else {
                tV.setText("下载暂停 : " + currBytes * 100L / totalBytes + "%");
            }
        }
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        TextView tV = ref == null ? null : ref.get();
        if (tV != null) {
            tV.setText("重新下载");
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        TextView tV = ref == null ? null : ref.get();
        if (tV != null) {
            tV.setText("点击安装");
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        TextView tV = ref == null ? null : ref.get();
        if (tV != null) {
            tV.setText("点击打开");
        }
    }
}
