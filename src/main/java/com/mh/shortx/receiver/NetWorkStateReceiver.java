/*
 * Each broadcast it receives makes the app settings refresh their network status from the
 * delivered context.
 */
package com.mh.shortx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mh.shortx.App;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        App.getInstance().getSettings().updateNetworkStatus(context);
    }
}
