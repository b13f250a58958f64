package com.bytedance.framwork.core.monitor;

import com.bytedance.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that turn service events, metrics, durations and request statuses into
 * monitor log records. Each record is one JSON object handed to the monitor's receiver under its
 * log type; until the monitor has set a receiver, records are only written to the debug log.
 */
public class MonitorEventSender {

    private static final String TAG = "MonitorEventSender";

    /** Takes one log record of a log type, such as the monitor's log dispatcher. */
    public interface Receiver {
        void addLog(String logType, String log);
    }

    private static volatile Receiver sReceiver;

    public static void setReceiver(Receiver receiver) {
        sReceiver = receiver;
    }

    private static void send(String logType, JSONObject record) {
        try {
            record.put("log_type", logType);
            record.put("timestamp", System.currentTimeMillis());
        } catch (JSONException ignored) {
            // put only fails for a null key or a non-finite number, neither of which is used here
        }
        Receiver receiver = sReceiver;
        if (receiver != null) {
            receiver.addLog(logType, record.toString());
        } else {
            Logger.debug(TAG, record.toString());
        }
    }

    private static void put(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException ignored) {
            // a non-finite number is left out
        }
    }

    /** An event of a service with its category fields. */
    public static void sendEvent(String serviceName, JSONObject category) {
        sendEvent(serviceName, category, null);
    }

    public static void sendEvent(String serviceName, JSONObject category, JSONObject extra) {
        JSONObject record = new JSONObject();
        put(record, "service", serviceName);
        put(record, "category", category);
        put(record, "extra", extra);
        send("service_monitor", record);
    }

    /** An event of a service named by a business event string. */
    public static void sendEvent(String serviceName, String businessEvent, JSONObject extra) {
        JSONObject record = new JSONObject();
        put(record, "service", serviceName);
        put(record, "event", businessEvent);
        put(record, "extra", extra);
        send("service_monitor", record);
    }

    public static void sendEventWithExtras(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject record = new JSONObject();
        put(record, "service", serviceName);
        put(record, "category", category);
        put(record, "metric", metric);
        put(record, "extra", extra);
        send("service_monitor", record);
    }

    public static void sendMetricEvent(String serviceName, String name, JSONObject metric, JSONObject category, JSONObject extra) {
        JSONObject record = new JSONObject();
        put(record, "service", serviceName);
        put(record, "name", name);
        put(record, "metric", metric);
        put(record, "category", category);
        put(record, "extra", extra);
        send("service_monitor", record);
    }

    /** A duration, in the caller's unit, under key of a service. */
    public static void sendDuration(String serviceName, String key, float duration) {
        JSONObject metric = new JSONObject();
        put(metric, key, (double) duration);
        JSONObject record = new JSONObject();
        put(record, "service", serviceName);
        put(record, "metric", metric);
        send("timer", record);
    }

    /** A monitored event with its parameters. */
    public static void monitorEvent(String eventName, JSONObject params, JSONObject extra) {
        JSONObject record = new JSONObject();
        put(record, "event", eventName);
        put(record, "params", params);
        put(record, "extra", extra);
        send("monitor_event", record);
    }

    /** A finished request: its timing, URL, remote IP, trace code and HTTP status. */
    public static void reportStatus(long duration, long sendTime, String url, String ip, String traceCode,
                                    int status, JSONObject extra) {
        send("api_all", requestRecord(duration, sendTime, url, ip, traceCode, status, extra));
    }

    /** A failed request, with the same fields as reportStatus. */
    public static void reportError(long duration, long sendTime, String url, String ip, String traceCode,
                                   int status, JSONObject extra) {
        send("api_error", requestRecord(duration, sendTime, url, ip, traceCode, status, extra));
    }

    private static JSONObject requestRecord(long duration, long sendTime, String url, String ip, String traceCode,
                                            int status, JSONObject extra) {
        JSONObject record = new JSONObject();
        put(record, "duration", duration);
        put(record, "send_time", sendTime);
        put(record, "uri", url);
        put(record, "ip", ip);
        put(record, "trace_code", traceCode);
        put(record, "status", status);
        put(record, "extra", extra);
        return record;
    }
}
