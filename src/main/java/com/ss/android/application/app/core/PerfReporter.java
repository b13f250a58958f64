/*
 * Receives memory, traffic and storage figures from the monitor callback and sends each as a
 * statistics event through EventSender. Memory and traffic events are tagged "background" or
 * "frontend" depending on whether the app was in the background.
 */
package com.ss.android.application.app.core;

import com.bytedance.framwork.core.monitor.MonitorCallback;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.framework.statistic.event.StatisticEvents.DiskSizeEvent;
import com.ss.android.framework.statistic.event.StatisticEvents.RamEvent;
import com.ss.android.framework.statistic.event.StatisticEvents.TrafficOccupyEvent;

public class PerfReporter implements MonitorCallback {
    @Override
    public void reportMemory(float residentMemory, float virtualMemory, boolean isBackground) {
        RamEvent event;
        if (isBackground) {
            // The float is widened to double and truncated to a long, e.g. 123.9 becomes 123.
            event = new RamEvent(Double.valueOf(residentMemory).longValue(), "background");
        } else {
            event = new RamEvent(Double.valueOf(residentMemory).longValue(), "frontend");
        }
        EventSender.reportEvent(event);
    }

    @Override
    public void reportTraffic(float inBytes, float outBytes, boolean isBackground) {
        // In and out are sent in whole kilobytes while the total stays in bytes: 3072 bytes in and
        // 1024 bytes out give in 3, out 1 and total 4096.
        double inKb = 1.0 * inBytes / 1024;
        double outKb = 1.0 * outBytes / 1024;
        long totalTraffic = Double.valueOf(inBytes + outBytes).longValue();
        TrafficOccupyEvent event;
        if (isBackground) {
            event = new TrafficOccupyEvent(totalTraffic, Double.valueOf(inKb).longValue(), Double.valueOf(outKb).longValue(), "background");
        } else {
            event = new TrafficOccupyEvent(totalTraffic, Double.valueOf(inKb).longValue(), Double.valueOf(outKb).longValue(), "frontend");
        }
        EventSender.reportEvent(event);
    }

    @Override
    public void reportFrameStats(float internalStorage, float externalStorage, float extra) {
        DiskSizeEvent event;
        event = new DiskSizeEvent(Double.valueOf(internalStorage).longValue(), Double.valueOf(internalStorage).longValue(), Double.valueOf(externalStorage).longValue());
        EventSender.reportEvent(event);
    }
}
