package com.ss.android.framework.speedtest;

import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.ss.android.framework.config.ApiEndpoints;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The net speed test the settings switch on: one GET of the API host, timed, with the download
 * rate (bytes a second) and the time sent to the monitor. A failed request reports nothing.
 */
public class SpeedTestTask implements Runnable {

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // elapsedRealtime is monotonic, so a wall-clock change during the test cannot skew the
            // time. The time covers connect and download.
            long start = SystemClock.elapsedRealtime();
            connection = (HttpURLConnection) new URL(ApiEndpoints.API_HOST).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            long bytes = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                // read() on a non-empty buffer returns at least one byte until the end, where it
                // returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes += n;
                }
            }
            // At least 1 ms, so the rate below never divides by zero. Example: 400,000 bytes in
            // 200 ms gives 2,000,000 bytes a second.
            long millis = Math.max(1, SystemClock.elapsedRealtime() - start);
            MonitorEventSender.sendDuration("net_speed_test", "duration", millis);
            MonitorEventSender.sendDuration("net_speed_test", "bytes_per_second", bytes * 1000f / millis);
        } catch (Exception ignore) {
            // no network or no answer: nothing to measure
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
