package com.bytedance.framwork.core.monitor.internal;

import android.content.Context;

import com.bytedance.framwork.core.monitor.MonitorCallback;
import com.bytedance.framwork.core.trace.TraceLogManager;

/**
 * Starts the trace module once: its trace-log store in the app's files.
 */
public class TraceModuleInitializer {

    public static void init(Context context, MonitorCallback callback) {
        // Does nothing for a null context or once an instance exists.
        if (context != null && TraceLogManager.getInstance() == null) {
            TraceLogManager.init(context);
        }
    }
}
