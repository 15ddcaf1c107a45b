/*
 * Builds the parts a caller needs to post a notification: idempotent channel setup, a
 * PendingIntent that opens a Uri in a viewer, and a Notification assembled from optional title,
 * text, icons and tap action. On Android O and later a notification posted to a channel id that
 * was never created is not shown, so createChannel or createDefaultChannel has to run first with
 * the same id that is passed to buildNotification.
 */
package app.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * 通知相关
 * 通知渠道的创建及通知的构造
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "app_sys_notification";
    public static final String CHANNEL_NAME = "应用系统通知";

    public void createDefaultChannel(NotificationManager notificationManager) {
        this.createChannel(notificationManager, CHANNEL_ID, CHANNEL_NAME);
    }

    /**
     * Does nothing when the manager is null, when the device is below Android O, or when the id
     * already exists. Repeated calls therefore leave an existing channel and its user settings
     * untouched.
     */
    public void createChannel(NotificationManager notificationManager, String channelId, String channelName) {
        // 创建通道(8.0新增)
        if (notificationManager != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = ChannelFactory.createChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建点击后打开文件的PendingIntent
     */
    public PendingIntent createViewIntent(Context context, Uri uri, String mime) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // The read grant lets the receiving viewer open a content Uri that it could not otherwise
        // access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * @param bitmap    推送的通知栏的大图
     */
    public Notification buildNotification(Context context, String channelId, String title, String text, PendingIntent postTap, int smallIcon, Bitmap bitmap) {
        // Auto-cancel and the small icon are always set; every other field is set only when its
        // argument is non-empty or non-null. A non-positive icon id falls back to a platform chat
        // icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // 自动取消
        builder.setAutoCancel(true);
        // 内容标题
        if (!TextUtils.isEmpty(title)) builder.setContentTitle(title).setTicker(title);
        // 通知文本
        if (!TextUtils.isEmpty(text)) builder.setContentText(text);
        // 通知显示的小图标
        builder.setSmallIcon(smallIcon <= 0 ? android.R.drawable.stat_notify_chat : smallIcon);
        // 通知的大图标
        if (bitmap != null) builder.setLargeIcon(bitmap);
        // 点击跳转
        if (postTap != null) builder.setContentIntent(postTap);
        return builder.build();
    }

}
