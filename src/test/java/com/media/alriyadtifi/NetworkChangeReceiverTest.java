/*
 * Checks that NetworkChangeReceiver is registered through the manifest for CONNECTIVITY_ACTION and
 * is invoked for each broadcast, with a connected Wi-Fi network and with no network at all. It
 * finds the receiver among the application's receivers, then takes the pending result Robolectric
 * records for each delivery as proof that a new broadcast arrived.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The manifest's receiver gets each connectivity change, with the network up and down. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    @Test
    public void manifestReceiverGetsEachConnectivityChange() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The list holds every receiver matching the action, manifest ones included; the loop
        // keeps the last NetworkChangeReceiver in it.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(change);
        BroadcastReceiver receiver = null;
        for (BroadcastReceiver r : receivers) {
            if (r instanceof NetworkChangeReceiver) {
                receiver = r;
            }
        }
        assertNotNull("registered for " + change.getAction(), receiver);
        // No pending result yet shows nothing was delivered before the first send.
        assertNull(shadowOf(receiver).getOriginalPendingResult());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network becomes the active one before the first broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        // Broadcasts are delivered on the main looper, so it is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        BroadcastReceiver.PendingResult first = shadowOf(receiver).getOriginalPendingResult();
        assertNotNull(first);
        // network gone: the receiver reads "none" and still takes the broadcast
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // A different pending result object means a second delivery took place, not the first one
        // read again.
        assertNotSame(first, shadowOf(receiver).getOriginalPendingResult());
    }
}
