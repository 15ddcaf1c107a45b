/*
 * Downloads a URL to a local file on a background service, then optionally copies it into shared
 * media storage and posts a notification. Callers use enqueue, which checks the URL and asks for
 * storage or media-image permission. On grant, startDownloadService starts the service with the
 * request serialized in the intent and registers the listener with DownloadManager under the URL.
 * onHandleIntent streams the response body into a ".tmp" file beside the target and renames it. It
 * then reports to every listener registered for that URL and removes them. The fields runningUrls,
 * progress and notifyCounter live on the service instance and carry over between handled intents.
 */
package cn.quavatro.core.module.download;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadRequest;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import android.app.IntentService;
import cn.quavatro.core.module.permissions.PermissionHelper;

import log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import network.ApiClient;

import app.AppContext;

import app.core.ObjectStore;

import app.platform.MediaStoreHelper;
import app.platform.NotificationHelper;
import app.platform.StorageDirs;

import app.util.ActivityLauncher;
import app.util.Md5Utils;

public class DownloadService extends IntentService {

    /**
     * Intent extra key under which the serialized DownloadRequest travels from
     * startDownloadService to onHandleIntent.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Id of the ongoing notification that onCreate passes to startForeground and onDestroy
     * cancels.
     */
    public static final int NOTIFY_ID_FOREGROUND = 9999;
    /**
     * Finished-download notifications rotate through ids 1000 to 1004, so the sixth one posted
     * replaces the first.
     */
    public static final int NOTIFY_SLOT_COUNT = 5;
    /**
     * Integer percentage of the current download, rewritten on each read by the copy loop and read
     * back by reportProgress. It stays 0 while the content length is unknown.
     */
    public int progress;
    public NotificationManager notificationManager;
    public final NotificationHelper notificationHelper = new NotificationHelper();
    /**
     * Resolved once, when the service object is constructed, and shared by the foreground
     * notification and the completion notifications.
     */
    public final String channelId = BaseApplication.getInstance().getPushChannelId("download");
    /**
     * URLs currently being handled. An intent for a URL that is still listed returns at once,
     * without reporting anything to its listeners.
     */
    public final List<String> runningUrls = new ArrayList<>();
    /**
     * Incremented before each completion notification; see postNotification for how it maps to an
     * id.
     */
    public int notifyCounter = 0;

    /**
     * Invoked once for each registered listener, right after the URL has been marked as running.
     */
    public static void reportStarted(final DownloadRequest request, final DownloadListener listener) {
        listener.onFailure(request.getUrl());
    }

    /**
     * Receives the message after onHandleIntent has replaced an empty one with the generic
     * download error.
     */
    public static void reportError(final DownloadRequest request, final String message, final DownloadListener listener) {
        listener.onComplete(request.getUrl(), message);
    }

    /**
     * fileUri is either a media-store URI or the app's file URI, and file is null when the
     * downloaded file no longer exists on disk.
     */
    public static void reportComplete(final DownloadRequest request, final Uri fileUri, final File file, final DownloadListener listener) {
        listener.onFileReady(request.getUrl(), fileUri, file);
    }


    /**
     * Target of the permission callback, so it does nothing at all when access is refused. If the
     * service cannot be started, the listener gets the run-error text and is never registered.
     * Otherwise it is registered under the URL, which is how onHandleIntent finds it later.
     */
    public static void startDownloadService(final Context context, final DownloadRequest request, final DownloadListener listener, boolean granted, List grantedPermissions, List deniedPermissions, boolean permanentDenied) {
        if (granted) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra(EXTRA_DATA, request);
            if (!ActivityLauncher.startServiceCompat(context, intent)) {
                if (listener != null) {
                    listener.onComplete(request.getUrl(), context.getResources().getString(R.string.download_msg_error_run));
                }
            } else if (listener != null) {
                DownloadManager.getInstance().addListener(request.getUrl(), listener);
            }
        }
    }


    /**
     * @param context  上下文
     * @param request  下载文件
     * @param listener 下载监听器
     */
    public static void enqueue(final Context context, final DownloadRequest request, final DownloadListener listener) {
        // A missing context cannot start a service or read resources, so the failure goes straight
        // to the listener.
        if (context == null) {
            if (listener != null) {
                listener.onComplete(request.getUrl(), "Context NullPoint！");
            }
            return;
        }
        // The prefix test ignores case and also accepts https URLs.
        if (request != null && request.getUrl() != null && request.getUrl().toLowerCase().startsWith("http")) {
            // From Android 13 on only READ_MEDIA_IMAGES is requested. Older versions ask for both
            // external-storage permissions.
            String[] permissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                    : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionHelper.requestWithCallback(context, null, false, (granted, grantedPermissions, deniedPermissions, neverAskAgain) -> startDownloadService(context, request, listener, granted, grantedPermissions, deniedPermissions, neverAskAgain), permissions);
        } else if (listener != null) {
            listener.onComplete(request.getUrl(), context.getResources().getString(R.string.download_msg_error_url));
        }
    }


    /**
     * The name given to IntentService labels its worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Runs on the IntentService worker thread, handling one intent at a time. The order matters:
     * the URL is marked running, listeners are told it has started, the body is streamed and
     * renamed, the result is published and reported, and finally the listeners and the running
     * mark are cleared.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        final DownloadRequest request = (DownloadRequest) intent.getSerializableExtra(EXTRA_DATA);
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            DownloadManager.getInstance().forEachListener(request.getUrl(), listener -> reportEmptyUrl(request, listener));
            return;
        }
        // A URL that is already listed is skipped, and its listeners keep waiting for the run that
        // is already going.
        if (runningUrls.contains(request.getUrl())) {
            return;
        }
        runningUrls.add(request.getUrl());
        DownloadManager.getInstance().forEachListener(request.getUrl(), listener -> reportStarted(request, listener));
        // Uses the request's directory, or Downloads when none is given, resolved through
        // StorageDirs. A null result ends the job, so the URL must be unmarked there too.
        File dirFile = ObjectStore.getByType(StorageDirs.class).getFilesDir(this, !TextUtils.isEmpty(request.getDir()) ? request.getDir() : Environment.DIRECTORY_DOWNLOADS);
        if (dirFile == null) {
            DownloadManager.getInstance().forEachListener(request.getUrl(), listener -> reportInvalidDir(request, listener));
            runningUrls.remove(request.getUrl());
            return;
        }
        Response response = null;
        File file = null;
        String msg = null;
        String fileType = null;
        InputStream in = null;
        FileOutputStream out = null;
        File cacheFile = null;
        try {
            // A synchronous call. A response that is not successful leaves file null, which leads
            // to the generic error report below.
            response = ApiClient.getInstance().getClient().newCall(new Request.Builder().url(request.getUrl()).build()).execute();
            if (response != null && response.isSuccessful()) {
                // contentLength is -1 when the server does not send a length, which keeps progress
                // at 0 for the whole download.
                final long total = response.body().contentLength();
                fileType = response.body().contentType() == null ? null : response.body().contentType().toString();
                in = null;
                out = null;
                byte[] buffer = new byte[1024 * 32];
                //目标文件
                file = new File(dirFile, resolveFileName(response, request.getUrl()));
                // The old target is removed first so the rename below has a free name to move to.
                if (file.exists()) {
                    file.delete();
                }
                // Writing into name + ".tmp" keeps the target name from ever holding a partly
                // written file.
                cacheFile = new File(dirFile, file.getName()+".tmp");
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                cacheFile.createNewFile();
                in = response.body().byteStream();
                out = new FileOutputStream(cacheFile);
                int length;
                int oldProcess = 0;
                long bytesCopied = 0;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    // A zero-length read adds nothing to the byte count, so the progress update is
                    // skipped.
                    if (length < 1) {
                        continue;
                    }
                    bytesCopied += length;
                    // Worked example: total 200000 and bytesCopied 65536 gives 6553600 / 200000 =
                    // 32 in integer division.
                    progress = total > 0 ? (int) (bytesCopied * 100 / total) : 0;
                    // Listeners are called only when the whole-number percentage changes, not
                    // after every 32 KiB read.
                    if (oldProcess != progress) {
                        oldProcess = progress;
                        DownloadManager.getInstance().forEachListener(request.getUrl(), listener -> reportProgress(request, total, listener));
                    }
                }
                out.flush();
                // If the rename fails, the target is removed, the rename message is stored, and
                // file is nulled so the error branch reports it.
                if (!cacheFile.renameTo(file)) {
                    if (file.exists()) {
                        file.delete();
                    }
                    msg = getString(R.string.download_msg_error_rename);
                    file =null;
                    Logger.error("文件重命名失败:" + file);
                }
            }
        } catch (Exception e) {
            Logger.error("下载失败", e.getLocalizedMessage(), e);
            msg = getString(R.string.download_msg_error_download);
            if (file != null && file.exists()) {
                file.delete();
            }
            e.printStackTrace();
            file = null;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in every case. After a successful rename the ".tmp" file no longer exists, so
            // nothing of value is deleted.
            if (cacheFile != null) {
                cacheFile.delete();
            }
            if (response != null) {
                response.close();
            }
        }
        // A null file covers an unsuccessful response, a rename failure and an exception.
        if (file == null) {
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.download_msg_error_download);
            }
            String finalMsg = msg;
            DownloadManager.getInstance().forEachListener(request.getUrl(), listener -> reportError(request, finalMsg, listener));
        } else {
            // A failure while publishing or notifying is only logged, and the download is still
            // reported as complete.
            Uri contentUri = null;
            try {
                // TYPE_APK opens the file in place. TYPE_IMAGE, TYPE_VIDEO and any other type with
                // insert set are copied into shared media, each under its own default folder.
                if (request.getType() == DownloadRequest.TYPE_APK) {
                    contentUri = AppContext.getFileUri(file);
                    ActivityLauncher.openFile(this, file);
                } else if (request.getType() == DownloadRequest.TYPE_IMAGE && request.isInsert()) {
                    //通知栏图标
                    Bitmap bitmap = decodeCenterSquare(file);
                    String saveDir = TextUtils.isEmpty(request.getDir()) ? (Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name)) : request.getDir();
                    contentUri = ObjectStore.getByType(MediaStoreHelper.class).saveToMediaWithDir(this, MediaStoreHelper.TYPE_IMAGE, file, saveDir);
                    showImageNotification(contentUri, bitmap);
                } else if (request.getType() == DownloadRequest.TYPE_VIDEO && request.isInsert()) {
                    String saveDir = TextUtils.isEmpty(request.getDir()) ? (Environment.DIRECTORY_MOVIES + File.separator + getString(R.string.app_name)) : request.getDir();
                    contentUri = ObjectStore.getByType(MediaStoreHelper.class).saveToMediaStore(this, MediaStoreHelper.TYPE_VIDEO, file, saveDir, null, "video/mp4", true);
                    showFileNotification(getString(R.string.download_msg_video_finish), getString(R.string.download_msg_video_finish_msg), contentUri, fileType);
                } else if (request.isInsert()) {
                    String saveDir = TextUtils.isEmpty(request.getDir()) ? Environment.DIRECTORY_DOWNLOADS : request.getDir();
                    contentUri = ObjectStore.getByType(MediaStoreHelper.class).saveToMediaWithDir(this, MediaStoreHelper.TYPE_FILE, file, saveDir);
                    showFileNotification(getString(R.string.download_msg_file_finish), getString(R.string.download_msg_file_finish_msg), contentUri, fileType);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // The file is checked again because publishing may have moved or removed it.
            File finalFile = file.exists() ? file : null;
            // When nothing was published, listeners get the app's own URI for the file instead.
            Uri finalContentUri = contentUri == null ? AppContext.getFileUri(file) : contentUri;
            DownloadManager.getInstance().forEachListener(request.getUrl(), listener -> reportComplete(request, finalContentUri, finalFile, listener));
        }
        // Removing the listeners and the running mark lets a later request for the same URL
        // download it again.
        DownloadManager.getInstance().removeListeners(request.getUrl());
        runningUrls.remove(request.getUrl());
    }

    /**
     * Returns a thumbnail of the image's central square, or null if any step throws. For
     * 4000x3000, offset 1000 gives the rect (500,0,3500,3000), 3000 wide. Halving 1500 goes 750,
     * 375, 187, 93, so inSampleSize becomes 16 and the result is about 187 pixels square. An odd
     * size difference leaves the rect one pixel off square.
     */
    public final Bitmap decodeCenterSquare(File file) {
        BitmapRegionDecoder decoder = null;
        Bitmap thumb = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            decoder = BitmapRegionDecoder.newInstance(inputStream, false);
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            Rect rect;
            if (width > height) {
                int offset = width - height;
                rect = new Rect(offset / 2, 0, width - offset / 2, height);
            } else {
                int offset = height - width;
                rect = new Rect(0, offset / 2, width, height - offset / 2);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (rect.width() > 150) {
                int offset = rect.width() / 2;
                while (offset > 150) {
                    options.inSampleSize *= 2;
                    offset /= 2;
                }
            }
            // The decoder is recycled in finally, but the bitmap it returned stays valid.
            thumb = decoder.decodeRegion(rect, options);
        } catch (Exception ignored) {
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return thumb;
    }

    /**
     * Looks first in Content-Disposition. The header is split on "; ", the second part has
     * "filename=" and quotes removed, and everything up to the last slash or backslash is dropped.
     * The names "." and ".." are rejected. For attachment; filename="x.zip" the result is x.zip.
     */
    public final String resolveFileName(Response response, String url) {
        String fileName = null;
        if (response != null) {
            String temp = response.header("Content-Disposition");
            if (!TextUtils.isEmpty(temp)) {
                temp.replace("attachment;filename=", "");
                temp.replace("filename*=utf-8", "");
                String[] tempArr = temp.split("; ");
                if (tempArr.length > 1) {
                    fileName = tempArr[1].replace("filename=", "").replace("\"", "");
                    fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                    if (".".equals(fileName) || "..".equals(fileName)) {
                        fileName = null;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            int end;
            int start = url.lastIndexOf("/") + 1;
            end = url.indexOf("?", start);
            try {
                fileName = url.substring(start, end > 0 ? end : url.length());
            } catch (Exception e) {
            }
            // A name with no dot, or whose first dot is at index 0, is replaced by the MD5 of the
            // URL.
            if (TextUtils.isEmpty(fileName) || fileName.indexOf(".") < 1) {
                fileName = Md5Utils.md5String(url);
            }
        }
        return fileName;
    }

    /**
     * Sent when the intent carries no URL.
     */
    public final void reportEmptyUrl(final DownloadRequest request, final DownloadListener listener) {
        listener.onComplete(request.getUrl(), getString(R.string.download_msg_error_url_empty));
    }

    /**
     * Sent when StorageDirs returns no directory.
     */
    public final void reportInvalidDir(final DownloadRequest request, final DownloadListener listener) {
        listener.onComplete(request.getUrl(), getString(R.string.download_msg_error_dir));
    }

    /**
     * Reads the shared progress field at call time rather than a captured value, and passes total
     * along with it.
     */
    public final void reportProgress(final DownloadRequest request, final long total, final DownloadListener listener) {
        listener.onProgress(request.getUrl(), this.progress, total);
    }


    /**
     * Creates the channel and puts the service in the foreground with an ongoing, indeterminate
     * progress notification before any intent is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //下载的通知栏
        notificationHelper.createChannel(notificationManager, channelId, "系统消息通知");
        // 创建一个通知对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setDefaults(0)
                .setOnlyAlertOnce(true);
        // 设置通知属性
        Notification notification = builder.setContentTitle(getResources().getString(R.string.download_run_tip))
                .setTicker(getResources().getString(R.string.download_run_tip))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 0, true)
                .build();
        startForeground(NOTIFY_ID_FOREGROUND, notification); // 设置为前台服务
    }

    @Override
    public void onDestroy() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID_FOREGROUND);
        }
        // Clears the DownloadManager singleton once the service has stopped.
        DownloadManager.destroy();
        super.onDestroy();
    }

    public final void showFileNotification(String title, String message, Uri fileUri, String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            fileType = "*/*";
        }
        postNotification(notificationHelper.buildNotification(this, channelId, title, message, notificationHelper.createViewIntent(this, fileUri, fileType), android.R.drawable.stat_sys_download_done, null));
    }

    /**
     * The cropped bitmap becomes the notification image and is null when decoding failed.
     */
    public final void showImageNotification(Uri fileUri, Bitmap bitmap) {
        postNotification(notificationHelper.buildNotification(this, channelId, getString(R.string.download_msg_image_finish), getString(R.string.download_msg_image_finish_msg), notificationHelper.createViewIntent(this, fileUri, "image/*"), R.drawable.icon_small_pic, bitmap));
    }

    public final void postNotification(Notification notification) {
        // Fetches the manager again if it has not been set yet.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // Worked example: counter values 1, 2, 3, 4, 5 give slots 1, 2, 3, 4, 0, which are ids
        // 1001 to 1004 and then 1000.
        int slot = ++notifyCounter % NOTIFY_SLOT_COUNT;
        notificationManager.notify(1000 + slot, notification);
    }
}
