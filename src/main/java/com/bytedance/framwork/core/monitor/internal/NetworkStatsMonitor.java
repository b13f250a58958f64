package com.bytedance.framwork.core.monitor.internal;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import com.bytedance.framwork.core.monitor.MonitorCallback;

/**
 * Counts the app's network bytes between two foreground changes and hands the traffic of the
 * period that just ended, with whether it was a background one, to the monitor's callback.
 */
public class NetworkStatsMonitor {

    private final Context context;
    /**
     * -1 until the first supported reading; that first call only sets the baseline.
     */
    private long lastRxBytes = -1;
    private long lastTxBytes = -1;
    private boolean lastForeground;

    public NetworkStatsMonitor(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public synchronized void onForegroundChanged(boolean isForeground, MonitorCallback callback) {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        // With an unsupported counter, nothing is reported and the baseline is left as it was.
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return;
        }
        // A counter that went down skips the report but still resets the baseline.
        if (lastRxBytes >= 0 && callback != null && rx >= lastRxBytes && tx >= lastTxBytes) {
            // The traffic belongs to the state before this change: background when the app was not
            // in the foreground until now.
            callback.reportTraffic(rx - lastRxBytes, tx - lastTxBytes, !lastForeground);
        }
        lastRxBytes = rx;
        lastTxBytes = tx;
        lastForeground = isForeground;
    }
}
