package com.bytedance.common.antifraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.prefs.SharedPrefsCompat;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the upload timestamp, fingerprint and server switches, mirrored
 * in the "sp_anti_fraud" prefs.
 */
public class AntiFraudConfig {
    private static volatile AntiFraudConfig sInstance;

    private long lastRequestTime = 0;
    private String deviceFingerprint = "";

    private int deviceInfoSwitch = 1; // default == 1
    private String whiteApp = "";
    private String riskApp = "";
    private String riskDir = "";

    private Context context;

    public static AntiFraudConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AntiFraudConfig.class) {
                if (sInstance == null) {
                    // Only the first context is kept. AntiFraudManager passes the application
                    // context.
                    sInstance = new AntiFraudConfig(context);
                }
            }
        }

        return sInstance;
    }

    private AntiFraudConfig(Context context) {
        this.context = context;
        loadFromPrefs();
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long l) {
        // Negative values and unchanged values skip the prefs write.
        if ((l < 0) || (l == lastRequestTime)) {
            return;
        }

        lastRequestTime = l;
        try {
            SharedPreferences sp = getPreferences();
            if (sp == null) {
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("last_request_time", lastRequestTime);
            // Writes are serialized on the class lock, shared with the other apply calls here.
            synchronized (AntiFraudConfig.class) {
                SharedPrefsCompat.apply(editor);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public String getDeviceFingerprint() {
        return deviceFingerprint;
    }

    public void setDeviceFingerprint(String s) {
        // null is ignored, but an empty string is stored and overwrites a previous fingerprint.
        if (s == null) {
            return;
        }

        deviceFingerprint = s;
        try {
            SharedPreferences sharedPreferences = getPreferences();
            if (sharedPreferences == null) {
                return;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("device_fingerprint", deviceFingerprint);
            synchronized (AntiFraudConfig.class) {
                SharedPrefsCompat.apply(editor);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public boolean isDeviceInfoEnabled() {
        // Enabled by default (1). Any value <= 0 turns uploads off.
        return deviceInfoSwitch > 0;
    }

    public String getRiskDir() {
        return riskDir;
    }

    private SharedPreferences getPreferences() {
        if (context == null) {
            return null;
        }

        // Mode 4 is MODE_MULTI_PROCESS on API 11 and up, so other processes see the same prefs.
        // Otherwise mode 0 (private) is used.
        return context.getSharedPreferences("sp_anti_fraud", (Build.VERSION.SDK_INT < 11 ? 0 : 4));
    }

    private void loadFromPrefs() {
        try {
            SharedPreferences sharedPreferences = getPreferences();
            if (sharedPreferences == null) {
                return;
            }
            lastRequestTime = sharedPreferences.getLong("last_request_time", 0L);
            deviceFingerprint = sharedPreferences.getString("device_fingerprint", "");
            deviceInfoSwitch = sharedPreferences.getInt("device_info_switch", 1);
            // Stored JSON strings default to "{}", not empty.
            whiteApp = sharedPreferences.getString("whiteapp", "{}");
            riskApp = sharedPreferences.getString("riskapp", "{}");
            riskDir = sharedPreferences.getString("riskdir", "{}");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Rewrites every field, including lastRequestTime and the fingerprint.
     */
    private void saveToPrefs() {
        try {
            SharedPreferences sharedPreferences = getPreferences();
            if (sharedPreferences == null) {
                return;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("last_request_time", lastRequestTime);
            editor.putString("device_fingerprint", deviceFingerprint);
            editor.putInt("device_info_switch", deviceInfoSwitch);
            editor.putString("whiteapp", whiteApp);
            editor.putString("riskapp", riskApp);
            editor.putString("riskdir", riskDir);

            synchronized (AntiFraudConfig.class) {
                SharedPrefsCompat.apply(editor);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    void updateFromJson(JSONObject jsonObject) {
        boolean isChanged = false;
        if (jsonObject == null) {
            return;
        }
        try {
            int deviceInfoSwitch = jsonObject.optInt("device_info_switch", 1);
            // A missing key yields 1, which can switch uploads back on. Negative values are
            // ignored.
            if ((deviceInfoSwitch >= 0) && (deviceInfoSwitch != this.deviceInfoSwitch)) {
                this.deviceInfoSwitch = deviceInfoSwitch;
                isChanged = true;
            }

            String whiteApp = jsonObject.optString("whiteapp", "{}");
            // Empty strings are ignored, so the server cannot clear these values with "".
            if (!TextUtils.isEmpty(whiteApp) && !whiteApp.equals(this.whiteApp)) {
                this.whiteApp = whiteApp;
                isChanged = true;
            }

            String riskApp = jsonObject.optString("riskapp", "{}");
            if (!TextUtils.isEmpty(riskApp) && !riskApp.equals(this.riskApp)) {
                this.riskApp = riskApp;
                isChanged = true;
            }

            String riskDir = jsonObject.optString("riskdir", "{}");
            if (!TextUtils.isEmpty(riskDir) && !riskDir.equals(this.riskDir)) {
                this.riskDir = riskDir;
                isChanged = true;
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Prefs are written only when something changed, avoiding a disk write on every config
        // fetch.
        if (isChanged) {
            saveToPrefs();
        }
    }
}
