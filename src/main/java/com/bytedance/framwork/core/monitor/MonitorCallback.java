package com.bytedance.framwork.core.monitor;

/** Takes the monitor's periodic measures of the app: memory, traffic and storage. */
public interface MonitorCallback {
    void reportMemory(float residentMemory, float virtualMemory, boolean isBackground);

    /**
     * The bytes of one period; isBackground tells whether the period that just ended was a
     * background one.
     */
    void reportTraffic(float inBytes, float outBytes, boolean isBackground);

    void reportFrameStats(float internalStorage, float externalStorage, float extra);
}
