package com.ss.android.application.social.utils;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the account screens' events (login, logout, profile-edit session) to the app log.
 */
public final class SocialEventLogger {

    private static final String CATEGORY = "social";

    private SocialEventLogger() {
    }

    public static void logLoginError(Context context, String label, String detail) {
        log(context, "login_error", label, detail);
    }

    public static void logLoginResult(Context context, String label, String detail) {
        log(context, "login_result", label, detail);
    }

    public static void logSessionStart(Context context) {
        // A session start carries neither label nor detail.
        log(context, "session_start", null, null);
    }

    private static void log(Context context, String tag, String label, String detail) {
        // ext stays null when there is no detail, so no extra JSON goes with the event.
        JSONObject ext = null;
        if (detail != null) {
            ext = new JSONObject();
            try {
                ext.put("detail", detail);
            } catch (JSONException ignored) {
                // a String value is always accepted
            }
        }
        // Every account event goes under the social category, with both value fields 0.
        AppLog.onEvent(context, CATEGORY, tag, label, 0, 0, ext);
    }
}
