package com.ss.android.module.verify_applog;

import android.text.TextUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Builds test events for the demand chosen in VerifyDialog: an event of the demand carries each
 * parameter the demand names (ok), or lacks the first one (not ok).
 */
public class MockEventFactory {
    /**
     * Volatile because the dialog sets it and any thread may build events. Each build reads it
     * once into a local, so one event never mixes two demands.
     */
    private static volatile VerifyRequest request;
    private static final Random random = new Random();

    /** The demand whose events are built from now on. */
    static void setRequest(VerifyRequest verifyRequest) {
        request = verifyRequest;
    }

    /** The event eventName with the demand's parameters; null without a name. */
    public static JSONObject buildEvent(String eventName, boolean ok) {
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventName);
            VerifyRequest current = request;
            if (current != null && current.eventParams != null) {
                List<EventParam> params = current.eventParams;
                // Starting at 1 drops the first parameter for a not-ok event. Example: params [a,
                // b, c] give a, b, c when ok, and only b, c when not.
                for (int i = ok ? 0 : 1; i < params.size(); i++) {
                    json.put(params.get(i).key, params.get(i).value);
                }
            }
        } catch (Exception e) {
            // A failed put gives null, never a partly filled event.
            return null;
        }
        return json;
    }

    /** An event of a name the demand lists, picked at random; null when no demand or name is there. */
    public static JSONObject buildRandomEvent(boolean ok) {
        VerifyRequest current = request;
        if (current == null || current.eventNames == null || current.eventNames.isEmpty()) {
            return null;
        }
        // The bound is the list size, never zero here because of the isEmpty check above.
        return buildEvent(current.eventNames.get(random.nextInt(current.eventNames.size())), ok);
    }
}
