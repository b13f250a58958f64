package com.ss.android.network.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

/** The connectivity watcher that module init starts: it follows the system's connectivity broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * Sends the system broadcast, lets receivers run on the main looper, then polls up to 30 s,
     * since the name may change off the main thread.
     */
    private static void broadcastAndWaitFor(Application app, NetworkMonitor monitor, String name) throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !name.equals(monitor.getCurrentNetworkName())) {
            Thread.sleep(20);
        }
        assertEquals(name, monitor.getCurrentNetworkName());
    }

    @Test
    public void aConnectivityBroadcastUpdatesTheNetworkType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single shared instance, so its state carries from one test to the next.
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is reported under the name "WIFI".
        broadcastAndWaitFor(app, monitor, "WIFI");
        assertTrue(monitor.isConnected());

        // With no active network the name is empty and the monitor is disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcastAndWaitFor(app, monitor, "");
        assertFalse(monitor.isConnected());
    }
}
