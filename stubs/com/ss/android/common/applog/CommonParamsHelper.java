// Stand-in for the app-log SDK (not served): the common query parameters every request carries.
package com.ss.android.common.applog;

import android.os.Build;

import java.util.Map;

public class CommonParamsHelper {

    public static void putCommonParams(Map<String, String> params, boolean addRticket) {
        if (params == null) {
            return;
        }
        params.put("device_platform", "android");
        params.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        params.put("device_type", String.valueOf(Build.MODEL));
        params.put("device_brand", String.valueOf(Build.BRAND));
        if (addRticket) {
            params.put("_rticket", String.valueOf(System.currentTimeMillis()));
        }
    }
}
