package com.ss.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.debug.DebugConfigProvider;

/**
 * URL helpers of the test environment.
 */
public class DebugUtils {

    /** Whether the two URLs name the same path, whatever their host and query. */
    public static boolean samePath(String url, String other) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(other)) {
            return false;
        }
        return TextUtils.equals(Uri.parse(url).getPath(), Uri.parse(other).getPath());
    }

    /** The URL on the test environment's host; unchanged while no test host is set. */
    public static String rename2TestUrl(String url) {
        String host = DebugConfigProvider.defaultConfig.testEnvHost;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return url;
        }
        return Uri.parse(url).buildUpon().encodedAuthority(host).build().toString();
    }
}
