package com.bytedance.framwork.core.monitor.internal;

import android.os.Process;
import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorEventSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On each poll, sends the share of one CPU the app used since the poll before (0 to 1 per core)
 * as the "cpu" metric.
 */
public class CpuMonitor {

    /**
     * -1 marks no sample yet; the first poll only records the baseline.
     */
    private long lastCpuTime = -1;
    private long lastRealTime;
    private long sampleIntervalMs;

    /** Seconds of the monitor's window and between two samples; a poll sooner than either is skipped. */
    public void setIntervals(long durationSeconds, long sampleIntervalSeconds) {
        // The shorter of the two, in ms: 60 s and 10 s give 10000 ms. A negative value gives 0, so
        // every poll counts.
        sampleIntervalMs = Math.max(0, Math.min(durationSeconds, sampleIntervalSeconds)) * 1000L;
    }

    public void poll() {
        long cpuTime = Process.getElapsedCpuTime();
        long realTime = SystemClock.elapsedRealtime();
        // A skipped poll keeps the old baseline, so the next rate covers the whole time since it.
        if (lastCpuTime >= 0 && realTime - lastRealTime < sampleIntervalMs) {
            return;
        }
        if (lastCpuTime >= 0 && realTime > lastRealTime) {
            // Both values are in ms: 500 ms of CPU over 1000 ms gives 0.5. The check above keeps
            // the divisor above 0.
            double rate = (double) (cpuTime - lastCpuTime) / (realTime - lastRealTime);
            try {
                JSONObject metric = new JSONObject();
                metric.put("cpu_rate", rate);
                MonitorEventSender.sendMetricEvent("cpu", "cpu_rate", metric, null, null);
            } catch (JSONException ignored) {
                // a non-finite rate is not sent
            }
        }
        lastCpuTime = cpuTime;
        lastRealTime = realTime;
    }
}
