package platform;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import app.core.ObjectStore;
import app.platform.PermissionHelper;

/**
 * Stand-in written from its caller (PushPageFragment): whether the app may show push
 * notifications, and the way to the system page that turns them on. Obtained through
 * ObjectStore, so it keeps a public no-arg constructor.
 */
public class PushPermission {

    /**
     * False when the app's notifications are off, or when the given channel exists and is off
     * (Android 8.0 and above). A channel not created yet does not count as off.
     */
    public boolean isEnabled(Context context, String channelId) {
        if (context == null) {
            return false;
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelId)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager == null ? null : manager.getNotificationChannel(channelId);
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's notification settings (Android 8.0 and above), else its details page.
     */
    public void openSettings(Context context) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // No activity handles the notification page: the details page is opened instead.
            }
        }
        ObjectStore.getByType(PermissionHelper.class).openAppSettings(context);
    }
}
