// Stand-in for the app-log (analytics) SDK (not served): keeps its switches and config listener, writes events to the log; no log server here.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AppLog {

    private static final String TAG = "AppLog";

    private static volatile boolean sEnabled;
    private static volatile ConfigUpdateListener sConfigUpdateListener;
    private static volatile String sAllowPushListJson;
    private static final String SESSION_KEY = UUID.randomUUID().toString();

    public interface ConfigUpdateListener {
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);
    }

    public interface ExtendedConfigUpdateListener extends ConfigUpdateListener {
        void handleConfigUpdate(JSONObject config);
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        sConfigUpdateListener = listener;
    }

    /** One key for the life of this process. */
    public static String getSessionKey() {
        return SESSION_KEY;
    }

    /** The push list the log server allowed; there is no log server here, so none is known. */
    public static String getAllowPushListJsonStr() {
        return sAllowPushListJson;
    }

    /** Adds the ids the log server gave this device; there is no log server here, so none are added. */
    public static void fillSsidMap(Map<String, String> map) {
    }

    public static void onEvent(Context context, String category, String tag, String label, long value,
            long extValue, JSONObject extJson) {
        if (!sEnabled) {
            return;
        }
        Log.i(TAG, category + "/" + tag + "/" + label + " value=" + value + " ext=" + extValue
                + (extJson == null ? "" : " " + extJson));
    }
}
