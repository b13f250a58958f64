package com.bytedance.frameworks.core.monitor.report;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Hands reports to the monitor that set itself as the config: each goes to the report urls of its
 * channel in turn until one takes it.
 */
public class MonitorReporter {

    /**
     * Volatile so setConfig on one thread is seen by senders on others.
     */
    private static volatile ReportConfig config;

    public static void setConfig(ReportConfig reportConfig) {
        config = reportConfig;
    }

    public static ReportConfig getConfig() {
        return config;
    }

    /** Sends one batch of the debug log (a JSON object with header and data); true when a url took it. */
    public static boolean reportDebugLog(String data) {
        return report("monitor", data);
    }

    static boolean report(String channel, String data) {
        // Read once, so a concurrent setConfig cannot change the config partway through one
        // report.
        ReportConfig reportConfig = config;
        if (reportConfig == null || TextUtils.isEmpty(data)) {
            return false;
        }
        List<String> urls = reportConfig.getReportUrls(channel);
        if (urls == null) {
            return false;
        }
        byte[] logs = data.getBytes(Charset.forName("UTF-8"));
        for (String url : urls) {
            // The batch is named by the current time. Urls are tried in list order, stopping at
            // the first one that takes it.
            ReportResult result = reportConfig.report(System.currentTimeMillis(), url, logs, 1, null);
            if (result != null && result.isSuccess()) {
                return true;
            }
        }
        return false;
    }
}
