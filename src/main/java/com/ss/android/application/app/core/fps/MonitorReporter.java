/*
 * Thin wrappers that build JSON records and pass them to MonitorEventSender. The event and detail
 * methods catch any failure and hand it to Logger.logThrowable, so a bad record is logged instead
 * of thrown to the caller. The metric and exception methods guard only their JSON step. The
 * private detail helper builds the timing record that both detail methods send.
 */
package com.ss.android.application.app.core.fps;

import com.bytedance.common.utility.Logger;
import com.bytedance.framwork.core.monitor.MonitorEventSender;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorReporter {
    public static void flush() {
        // MonitorEventSender hands each record to the monitor's receiver at once: nothing is held.
    }

    /**
     * Catches Throwable, not only Exception, so even an Error from the sender ends up in the log
     * instead of reaching the caller.
     */
    public static void reportEvent(String service, JSONObject jsonObject) {
        try {
            MonitorEventSender.sendEvent(service, jsonObject);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void reportEventJson(String service, String jsonStr) {
        try {
            // A string that is not valid JSON fails here and is logged; nothing is sent for it.
            JSONObject jsonObject = new JSONObject(jsonStr);
            reportEvent(service, jsonObject);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void reportEventDetail(long startTime, long endTime, String category,
                                         String action, String label, int value, JSONObject extJson) {
        try {
            // Sends the same record as reportDetailedLog, but through monitorEvent instead of
            // sendEvent.
            MonitorEventSender.monitorEvent(category, detail(startTime, endTime, action, label, value), extJson);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void reportDetailedLog(long startTime, long endTime, String category,
                                         String action, String label, int value, JSONObject extJson) {
        try {
            MonitorEventSender.sendEvent(category, detail(startTime, endTime, action, label, value), extJson);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public static void reportMetric(String service, String metricName, float value) {
        reportMetricValue(service, metricName, value);
    }


    public static void reportMetricValue(String service, String metricName, float value) {
        JSONObject metricJson = new JSONObject();
        // Widened to double for JSONObject.put. A NaN or infinite value makes put throw, so in
        // that case the log gets the error and an empty object is still sent. Exceptions from
        // sendEvent itself are not caught here.
        double data = value;
        try {
            metricJson.put(metricName, data);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        MonitorEventSender.sendEvent(service, metricJson, null);
    }

    public static boolean isEnabled(String service) {
        // Every service's records are sent; the monitor's receiver decides what it keeps.
        return service != null;
    }

    public static void reportException(String type, JSONObject extra) {
        JSONObject data = new JSONObject();
        try {
            // The exception type becomes the key with the fixed value 0: type "timeout" gives
            // {"timeout":0}, sent under the service bv_buz_exception with extra as its extra part.
            data.put(type, 0);
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        MonitorEventSender.sendEvent("bv_buz_exception", data, extra);
    }

    public static void reportExceptionCause(String type, String causeBy) {
        JSONObject extra = new JSONObject();
        try {
            // The cause goes into the extra object, so reportExceptionCause("timeout", "io") sends
            // {"timeout":0} with extra {"causeBy":"io"}.
            extra.put("causeBy", causeBy);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        reportException(type, extra);
    }

    /**
     * Builds the five-key timing record: start 100, end 250, action "load", label "feed" and value
     * 3 give {"start_time":100,"end_time":250,"action":"load","label":"feed","value":3}. A null
     * action or label is left out, since JSONObject.put removes the key for a null value.
     */
    private static JSONObject detail(long startTime, long endTime, String action, String label, int value)
            throws JSONException {
        JSONObject params = new JSONObject();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("action", action);
        params.put("label", label);
        params.put("value", value);
        return params;
    }
}
