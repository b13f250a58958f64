// Stand-in for the outside monitor SDK's system trace: it notes when tracing started (no tracer runs here).
package com.bytedance.article.common.monitor.trace;

import android.os.SystemClock;

public class TraceManager {

    private static final TraceManager INSTANCE = new TraceManager();

    private volatile long startTime = -1;

    public static TraceManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (startTime < 0) {
            startTime = SystemClock.uptimeMillis();
        }
    }

    public boolean isStarted() {
        return startTime >= 0;
    }
}
