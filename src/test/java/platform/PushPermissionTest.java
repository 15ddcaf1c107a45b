/*
 * Checks PushPermission against Robolectric's NotificationManager. The app-wide switch and a
 * channel at IMPORTANCE_NONE each turn push off, while a channel id never created counts as on.
 * openSettings must start the app notification settings screen.
 */
package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {

    @Test
    public void appSwitchAndAnOffChannelDisableAMissingChannelDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushPermission permission = new PushPermission();

        // No channel by this id exists, yet the answer is true.
        assertTrue(permission.isEnabled(app, "not_created_yet"));
        manager.createNotificationChannel(new NotificationChannel("off", "off", NotificationManager.IMPORTANCE_NONE));
        assertFalse(permission.isEnabled(app, "off"));
        // The shadow turns the app-wide switch off, which then decides even for an empty channel
        // id.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(permission.isEnabled(app, ""));
    }

    @Test
    public void openSettingsShowsTheAppsNotificationPage() {
        Application app = RuntimeEnvironment.getApplication();
        new PushPermission().openSettings(app);
        // getNextStartedActivity returns the intent that startActivity recorded on the shadow
        // application.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
