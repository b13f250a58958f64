/*
 * On API level 21 only, parses a fixed one-field JSON object into ProbeBean through the shared
 * Gson instance and throws the result away. Any failure is logged as a warning and never rethrown.
 */
package com.ss.android.application.app.core;

import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.ss.android.utils.GsonHolder;

public class GsonProbe {
    private static final String TAG = "o";

    public static void probe() {
        // probe Gson parsing on Lollipop
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            try {
                GsonHolder.getGson().fromJson("{\"key\":\"value\"}", ProbeBean.class);
            } catch (Throwable t) {
                Logger.warn(TAG, "init", t);
            }
        }
    }

    public static class ProbeBean {
        @SerializedName("key")
        private String key;
    }
}
