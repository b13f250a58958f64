/*
 * Builds a JSON analytics payload describing an account operation's outcome and hands it to
 * EventTracker.onEvent. logEventForCallback asks the weakly held callback for extra parameters,
 * logResult turns a possibly null response into a success flag and error code, and logEvent
 * assembles the fields. A JSONException from any put is caught and printed, so that event is
 * dropped.
 */
package com.bytedance.sdk.account.event;

import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;
import com.ss.android.common.event.EventTracker;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {
    public static void logEvent(String event, String platform, String scene, boolean success, int error, JSONObject raw) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform);
            json.put("scene", scene);
            if (success) {
                json.put("result", "success");
            } else {
                json.put("result", "fail");
                // The "error" key is written only on failure; successful events carry just
                // "result".
                json.put("error", error);
            }
            json.put("account_sdk_version", 344);
            // With org.json a null raw removes the key, so events without extra parameters simply
            // have no "raw" field.
            json.put("raw", raw);
            EventTracker.onEvent(event, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logEventForCallback(String event, String platform, String scene, BaseResponse response, WeakReference<? extends ResponseCallback> callbackRef) {
        ResponseCallback callback = callbackRef.get();
        // If the callback has already been collected, the event is still logged, just without
        // extra parameters.
        JSONObject rawObject = callback != null ? callback.getEventParams(event) : null;

        logResult(event, platform, scene, response, rawObject);
    }

    public static void logResult(String event, String platform, String scene, BaseResponse resp, JSONObject rawObject) {
        if (resp != null) {
            logEvent(event, platform, scene, resp.success, resp.errorCode, rawObject);
        } else {
            // A null response counts as a failure with error code -1.
            logEvent(event, platform, scene, false, -1, rawObject);
        }
    }
}
