// Stand-in for the device-register SDK (not served): keeps this install's open udid, asks the register URL the host hands in for the device's ids, keeps them, hands them to AppLog and tells the app's listener.
package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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
    private static volatile String registerUrl;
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

    /**
     * This install's open udid: the system's Android id, or a random one kept in the preferences. Synchronized: the
     * start's threads ask for it at once, and each must get the one that is kept.
     */
    public synchronized String getOpenUdid(boolean create) {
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

    /** Where register requests go: the host hands in its register URL. */
    public static void setRegisterUrl(String url) {
        registerUrl = url;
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

    /** A register request, on a thread of its own; without a register URL the stored state is reported as it is. */
    public static void refresh(String reason) {
        final Context context = appContext;
        final String url = registerUrl;
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            report(context, false, false, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                register(context, url);
            }
        }, "device-register").start();
    }

    /** Posts the device's params to the register URL and keeps the device id and install id it answers. */
    private static void register(Context context, String url) {
        boolean firstTime = !isRegistered(context);
        try {
            Map<String, String> params = new HashMap<>();
            AppLog.putCommonParams(params);
            JSONObject header = new JSONObject(params);
            header.put(KEY_OPEN_UDID, getInstance(context).getOpenUdid(true));
            JSONObject answer = new JSONObject(post(url, new JSONObject().put("header", header).toString()));
            String deviceId = answer.optString(KEY_DEVICE_ID);
            String installId = answer.optString(KEY_INSTALL_ID);
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(installId)) {
                prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).putString(KEY_INSTALL_ID, installId).commit();
                report(context, true, answer.optBoolean("new_user"), firstTime);
                return;
            }
        } catch (IOException | JSONException e) {
            Log.w("DeviceRegister", "register request failed: " + e);
        }
        report(context, false, false, false);
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Hands the stored ids to AppLog and tells the listener (of the new ones, when the register request gave them). */
    private static void report(Context context, boolean registered, boolean newUser, boolean firstTime) {
        SharedPreferences prefs = prefs(context);
        String deviceId = prefs.getString(KEY_DEVICE_ID, "");
        String installId = prefs.getString(KEY_INSTALL_ID, "");
        if (!TextUtils.isEmpty(deviceId)) {
            AppLog log = appLog != null ? appLog : AppLog.getInstance();
            AppLog.setInstallId(installId);
            log.onIdsUpdated(AppLog.getAppSession(), deviceId);
        }
        Listener l = listener;
        if (l == null) {
            return;
        }
        if (registered) {
            l.onDeviceRegistered(deviceId, installId);
            l.onRegisterStateChanged(newUser, firstTime);
        }
        l.onDeviceIdReady(!TextUtils.isEmpty(deviceId));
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
