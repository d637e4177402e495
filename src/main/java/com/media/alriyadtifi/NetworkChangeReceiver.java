/*
 * On each received broadcast, asks DeviceIdentity for the network type, compares it
 * case-insensitively with wifi and then eth, and reads HomeActivity.displayHeightDp.
 */
package com.media.alriyadtifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.DeviceIdentity;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        String status = DeviceIdentity.getNetworkType(context);
        if(!status.equalsIgnoreCase("wifi")){
            status.equalsIgnoreCase("eth");
        }
        int height = HomeActivity.displayHeightDp;
    }
}
