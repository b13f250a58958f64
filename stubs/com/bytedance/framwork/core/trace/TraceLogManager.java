// Stand-in for the outside monitor SDK's trace-log store: trace files in one folder of the app, with a size limit per file and the report header.
package com.bytedance.framwork.core.trace;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public class TraceLogManager {

    private static volatile TraceLogManager instance;

    private final File dir;
    private final long fileSizeLimit;
    private volatile JSONObject commonParams;

    private TraceLogManager(Context context, long fileSizeLimitMb) {
        dir = new File(context.getFilesDir(), "trace_log");
        dir.mkdirs();
        fileSizeLimit = fileSizeLimitMb * 1024L * 1024L;
    }

    public static void init(Context context) {
        init(context, 10);
    }

    public static synchronized void init(Context context, long fileSizeLimitMb) {
        if (instance == null && context != null) {
            instance = new TraceLogManager(context.getApplicationContext(), fileSizeLimitMb);
        }
    }

    public static TraceLogManager getInstance() {
        return instance;
    }

    public void setCommonParams(JSONObject commonParams) {
        this.commonParams = commonParams;
    }

    public JSONObject getCommonParams() {
        return commonParams;
    }

    public File getDir() {
        return dir;
    }

    public long getFileSizeLimit() {
        return fileSizeLimit;
    }
}
