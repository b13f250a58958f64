package com.ss.android.utils.app;

import android.content.Context;

import java.util.Map;

/**
 * Keeps the device ids (install id, device id …) the device registration handed out, in the
 * settings shared by all the app's processes.
 */
public class DeviceIdSaver {

    private DeviceIdSaver() {
    }

    public static void save(Context context, Map<String, String> ids) {
        if (context == null || ids == null || ids.isEmpty()) {
            return;
        }
        MultiProcessSharedProvider.SharedEditor editor = MultiProcessSharedProvider.edit(context);
        for (Map.Entry<String, String> e : ids.entrySet()) {
            if (e.getKey() != null) {
                editor.putString(e.getKey(), e.getValue());
            }
        }
        editor.apply();
    }
}
