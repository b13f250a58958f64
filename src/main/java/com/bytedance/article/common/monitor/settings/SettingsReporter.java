package com.bytedance.article.common.monitor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.core.monitor.report.MonitorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the shared preferences that the monitor's debug settings name ("sp_names") to the monitor
 * server, off the main thread.
 */
public class SettingsReporter {

    private final Context context;

    public SettingsReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void report(JSONObject debugSettings) {
        // A missing, null or empty "sp_names" list sends nothing and starts no thread.
        final JSONArray names = debugSettings == null ? null : debugSettings.optJSONArray("sp_names");
        if (names == null || names.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    for (int i = 0; i < names.length(); i++) {
                        // Each name opens, or creates, that preferences file of this app; an empty
                        // one adds an empty object.
                        SharedPreferences prefs = context.getSharedPreferences(names.optString(i), Context.MODE_PRIVATE);
                        JSONObject values = new JSONObject();
                        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                            // Every value is sent as its string form, e.g. true as "true" and a
                            // set as "[a, b]".
                            values.put(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        data.put(names.optString(i), values);
                    }
                    // One message for all files, as {"settings": {name: {key: value}}}; any
                    // failure drops the whole batch.
                    MonitorReporter.reportDebugLog(new JSONObject().put("settings", data).toString());
                } catch (Exception ignored) {
                    // sent again when the settings ask again
                }
            }
        }, "monitor-settings-report").start();
    }
}
