package com.bytedance.frameworks.core.monitor.report;

import org.json.JSONObject;

/** The outcome of one upload: the HTTP status (-1 when no answer came) and the parsed answer. */
public class ReportResult {
    public int statusCode;
    public JSONObject response;

    public boolean isSuccess() {
        // Only exactly 200 counts; other 2xx codes are failures.
        return statusCode == 200;
    }
}
