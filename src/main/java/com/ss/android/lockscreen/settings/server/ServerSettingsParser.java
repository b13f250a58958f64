/*
 * Saves the server's lock-screen switch from a settings response into preferences and reads it
 * back, with the show-on-boot flag taking precedence.
 */
package com.ss.android.lockscreen.settings.server;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.storage.PreferenceHelper;

import org.json.JSONObject;

public class ServerSettingsParser {

    PreferenceHelper prefs;

    public ServerSettingsParser(Context context, String name) {
        prefs = new PreferenceHelper(context, name);
    }

    public void applyJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject settingObj = jsonObject.optJSONObject("lockscreen_setting");

        // A missing lockscreen_setting object keeps the stored value, while an object without the
        // key, such as an empty one, stores false.
        if (settingObj != null) {
            prefs.setBoolean("is_lockscreen_enable",
                    settingObj.optBoolean("is_lockscreen_enable", false));
        }
    }

    /**
     * The boot flag is checked first, so show-on-boot makes this true whatever was stored.
     */
    public boolean isServerLockScreenEnabled() {
        // 如果开机启动，服务端锁屏开关默认为true
        if (LockScreenManager.getInstance().isShowOnBoot()) {
            return true;
        }

        return prefs.getBoolean("is_lockscreen_enable", Boolean.valueOf(false));
    }
}
