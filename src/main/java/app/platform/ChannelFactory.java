/*
 * Wraps the NotificationChannel constructor so callers build a channel from an id, display name
 * and importance.
 */
package app.platform;

import android.app.NotificationChannel;

/**
 * 创建通知渠道（Android 8.0 及以上）
 */
public final class ChannelFactory {

    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
