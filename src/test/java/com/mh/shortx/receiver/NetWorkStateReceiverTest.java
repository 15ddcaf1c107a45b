/*
 * Checks that a connectivity broadcast switches the autoplay setting: on with a wifi transport,
 * off with a cellular one. The connect helper gives the active network fake capabilities, sends
 * the broadcast and then drains the main looper. The assertion that follows each call therefore
 * sees the state after the receiver has run.
 */
package com.mh.shortx.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.mh.shortx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NetWorkStateReceiverTest {

    /**
     * Gives the current active network capabilities holding only the given transport. This happens
     * before the broadcast, so whatever handles it already sees the new transport.
     */
    private void connect(App app, int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast delivery is queued on the main looper; without idling it, the setting would
        // still hold its earlier value when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConnectivityBroadcastSwitchesTheWifiOnlyAutoplay() {
        App app = App.getInstance();
        // A normal permission of the manifest, granted at install on a device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Mode 1 (the default) plays videos by itself on wifi only.
        connect(app, NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(app.getSettings().isAutoPlayVideo());
        // Switching to cellular turns autoplay back off. This shows the setting follows each
        // broadcast, not just the first one.
        connect(app, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(app.getSettings().isAutoPlayVideo());
    }
}
