package download;

import app.AppContext;
import cn.quavatro.core.module.download.DownloadService;

/**
 * Stand-in (written for the build): what the app's WebView does with a link that starts a
 * download: it goes to the app's download service, as an APK when the page says so, else as a
 * plain file.
 */
public class WebDownloadListener implements android.webkit.DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        int type = "application/vnd.android.package-archive".equalsIgnoreCase(mimetype)
                ? DownloadRequest.TYPE_APK : DownloadRequest.TYPE_FILE;
        DownloadService.enqueue(AppContext.getContext(), new DownloadRequest(type, url), null);
    }
}
