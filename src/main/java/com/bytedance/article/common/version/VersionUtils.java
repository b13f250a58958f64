/*
 * Helpers for an elapsed-time test and for reading a version from an update JSON object.
 */
package com.bytedance.article.common.version;

import android.text.TextUtils;

import org.json.JSONObject;

public class VersionUtils {


    public static boolean isMoreThanOneHour(long startTime, long endTime) {
        if (startTime < endTime) {
            long elapsed = endTime - startTime;
            // Whole hours by integer division, so only two or more full hours pass: 5,400,000 ms
            // gives 1 and false, 7,200,000 ms gives 2 and true.
            if (elapsed / 1000 / 3600 > 1) {
                return true;
            }
        }

        return false;
    }

    public static String getUpdateVersion(JSONObject update) {
        String version = "";

        // update_version_code wins over app_version; a null object or empty values for both leave
        // "".
        if (update != null && !TextUtils.isEmpty(update.optString("update_version_code"))) {
            version = update.optString("update_version_code");
        } else if (update != null && !TextUtils.isEmpty(update.optString("app_version"))) {
            version = update.optString("app_version");
        }

        return version;
    }


}
