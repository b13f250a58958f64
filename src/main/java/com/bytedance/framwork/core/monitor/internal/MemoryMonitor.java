package com.bytedance.framwork.core.monitor.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.bytedance.framwork.core.monitor.MonitorCallback;

/**
 * On each poll, at most once per REPORT_INTERVAL_MS, hands the app's memory (resident and virtual,
 * in KB) and whether it is in the background to the monitor's callback.
 */
public class MemoryMonitor {

    static final long REPORT_INTERVAL_MS = 5 * 60 * 1000L;

    private final Context context;
    private long lastReportTime;
    private long reportIntervalMs = REPORT_INTERVAL_MS;

    public MemoryMonitor(Context context) {
        // The application context is kept, so no activity is held by the monitor.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** Seconds between two reports, from the monitor's settings; 0 or less keeps the default. */
    public void setInterval(long seconds) {
        if (seconds > 0) {
            // For example, 120 gives 120000 ms.
            reportIntervalMs = seconds * 1000L;
        }
    }

    public void poll(MonitorCallback callback) {
        if (callback == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // 0 means never reported, so the first poll always reports. If the clock is set back,
        // polls are skipped until it passes the last report time plus the interval.
        if (lastReportTime != 0 && now - lastReportTime < reportIntervalMs) {
            return;
        }
        lastReportTime = now;
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Total PSS, already in KB.
        float resident = memoryInfo.getTotalPss();
        Runtime runtime = Runtime.getRuntime();
        // Java heap plus native heap, converted from bytes to KB: 64 MB and 32 MB give 98304.
        float virtual = (runtime.totalMemory() + Debug.getNativeHeapSize()) / 1024f;
        callback.reportMemory(resident, virtual, isBackground());
    }

    private boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Any importance past foreground counts as background, including visible but not
        // foreground.
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
