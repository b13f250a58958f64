// Stand-in for the device-register SDK (not served): keeps this install's open udid and the ids it was given, and tells the app's listener; there is no register server here, so no device id is assigned.
package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class DeviceRegisterManager {

    /** Told when the device's ids are known. */
    public interface Listener {
        void onDeviceRegistered(String deviceId, String installId);

        void onRegisterStateChanged(boolean isNewUser, boolean isFirstTimeLaunch);

        void onDeviceIdReady(boolean registered);
    }

    private static final String PREFS_NAME = "device_register";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_OPEN_UDID = "openudid";
    private static final String KEY_UNINSTALL_URL = "uninstall_question_url";

    private static volatile Context appContext;
    private static volatile Listener listener;
    private static volatile AppLog appLog;
    private static volatile boolean localTest;
    private static DeviceRegisterManager instance;

    private final Context context;

    private DeviceRegisterManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceRegisterManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceRegisterManager(context);
            appContext = instance.context;
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** This install's open udid: the system's Android id, or a random one kept in the preferences. */
    public String getOpenUdid(boolean create) {
        SharedPreferences prefs = prefs(context);
        String udid = prefs.getString(KEY_OPEN_UDID, null);
        if (TextUtils.isEmpty(udid) && create) {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(udid)) {
                udid = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.edit().putString(KEY_OPEN_UDID, udid).apply();
        }
        return udid;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void setAppLog(AppLog log) {
        appLog = log;
    }

    public static void configure(boolean isLocalTest) {
        localTest = isLocalTest;
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString(KEY_DEVICE_ID, null));
    }

    public static void init(Context context) {
        getInstance(context).getOpenUdid(true);
        refresh("init");
    }

    /** A register request: without the server the stored state is reported as it is. */
    public static void refresh(String reason) {
        Context context = appContext;
        Listener l = listener;
        if (context != null && l != null) {
            l.onDeviceIdReady(isRegistered(context));
        }
    }

    public static String getDeviceId() {
        Context context = appContext;
        return context != null ? prefs(context).getString(KEY_DEVICE_ID, "") : "";
    }

    public static void putDeviceIds(Map<String, String> ids) {
        Context context = appContext;
        if (context == null || ids == null) {
            return;
        }
        SharedPreferences prefs = prefs(context);
        ids.put(KEY_DEVICE_ID, prefs.getString(KEY_DEVICE_ID, ""));
        ids.put(KEY_INSTALL_ID, prefs.getString(KEY_INSTALL_ID, ""));
        ids.put(KEY_OPEN_UDID, prefs.getString(KEY_OPEN_UDID, ""));
    }

    /** Takes the register switches of the app's settings (the uninstall questionnaire's URL). */
    public static void onSettingsFetched(JSONObject appSettings) {
        Context context = appContext;
        if (context == null || appSettings == null || !appSettings.has(KEY_UNINSTALL_URL)) {
            return;
        }
        prefs(context).edit().putString(KEY_UNINSTALL_URL, appSettings.optString(KEY_UNINSTALL_URL)).apply();
    }

    public static String getUninstallQuestionUrl() {
        Context context = appContext;
        return context != null ? prefs(context).getString(KEY_UNINSTALL_URL, "") : "";
    }
}
