/*
 * Static entry points that forward monitoring events to MonitorEventSender; the first two pass
 * their arguments straight through, while reportTimeSpan wraps begin and end times into an
 * extra-data object first.
 */
package com.bytedance.apm.agent.report;

import com.bytedance.framwork.core.monitor.MonitorEventSender;

import org.json.JSONObject;

public class MonitorReporter{

    public static void reportEvent(String serviceName, String businessEvent, JSONObject extraData) {
        MonitorEventSender.sendEvent(serviceName, businessEvent, extraData);
    }

    public static void reportEventWithExtras(String serviceName, JSONObject getEs, JSONObject postJson, JSONObject extraData) {
        MonitorEventSender.sendEventWithExtras(serviceName, getEs, postJson, extraData);
    }

    public static void reportTimeSpan(JSONObject getES, long beginTime, long endTime) {

        // Building the JSON can throw, so failures are printed rather than propagated; the event
        // goes out under the name "start" with no post body.
        try {
            JSONObject data = new JSONObject();
            data.put("begin_time", beginTime);
            data.put("end_time", endTime);
            data.put("from", "monitor-plugin");
            MonitorEventSender.sendEventWithExtras("start", getES, null, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
