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
    private static final AppLog INSTANCE = new AppLog();

    private static volatile String sDbName;
    private static volatile String sSpName;
    private static volatile String sEncryptCountSpName;
    private static volatile String sChannel;
    private static volatile int sAppId;
    private static volatile String sReleaseBuild;
    private static volatile boolean sDebug;
    private static volatile String sGoogleAid;
    private static volatile String sDeviceId;
    private static volatile String sLanguage;
    private static volatile String sRegion;
    private static volatile String sUserAgent;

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

    public static AppLog getInstance(Context context) {
        return INSTANCE;
    }

    public static void setDBName(String name) {
        sDbName = name;
    }

    public static void setSPName(String name) {
        sSpName = name;
    }

    public static void setEncryptCountSPName(String name) {
        sEncryptCountSpName = name;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static void setReleaseBuild(String releaseBuild) {
        sReleaseBuild = releaseBuild;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setGoogleAid(String googleAid) {
        sGoogleAid = googleAid;
    }

    public static void setLanguageAndRegion(String language, String region) {
        sLanguage = language;
        sRegion = region;
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    /** The id the device register server gave this device; none here until one is known. */
    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getAppSession() {
        return SESSION_KEY;
    }

    /** The query parameters every log and API request carries. */
    public static void putCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        CommonParamsHelper.putCommonParams(params, false);
        if (sAppId > 0) {
            params.put("aid", String.valueOf(sAppId));
        }
        putIfSet(params, "channel", sChannel);
        putIfSet(params, "release_build", sReleaseBuild);
        putIfSet(params, "device_id", sDeviceId);
        putIfSet(params, "google_aid", sGoogleAid);
        putIfSet(params, "language", sLanguage);
        putIfSet(params, "region", sRegion);
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    public static void onEvent(Context context, String event, JSONObject params) {
        if (!sEnabled) {
            return;
        }
        Log.i(TAG, event + (params == null ? "" : " " + params));
    }

    public static void onAdEvent(Context context, String source, String category, String tag, long value,
            long extValue, JSONObject extra) {
        onEvent(context, category, tag, source, value, extValue, extra);
    }

    public static void onResume(Context context) {
        if (sDebug) {
            Log.d(TAG, "resume " + context);
        }
    }

    public static void onPause(Context context) {
        if (sDebug) {
            Log.d(TAG, "pause " + context);
        }
    }

    public static void onActivityPause(Context context) {
        onPause(context);
    }

    public static void onStop(Context context) {
        if (sDebug) {
            Log.d(TAG, "stop " + context);
        }
    }

    /** Events are written as they come, so nothing waits to be sent. */
    public static void flush() {
    }

    public static void shutdown() {
        sEnabled = false;
    }
}
