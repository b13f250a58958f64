package com.ss.android.framework.locale;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.utils.app.AppLocaleManager;
import com.ss.android.utils.app.AppLocaleResolver;

import java.util.Locale;

/**
 * Puts the app's chosen language on a context before its strings are read, and says which
 * language is chosen.
 */
public class LocaleHelper {
    private static final String TAG = "LocaleHelper";

    public static void initLocaleContext(Context context) {
        if (context != null) {
            AppLocaleManager.applyLocale(context);
        }
    }

    public static void applyLocale(Context context) {
        initLocaleContext(context);
    }

    /** Indonesian, which Java names "in". */
    public static boolean isIndonesia() {
        Locale locale = AppLocaleResolver.getInstance().getLocale();
        return locale != null
                && ("in".equalsIgnoreCase(locale.getLanguage()) || "id".equalsIgnoreCase(locale.getLanguage()));
    }

    public static void reportEmptyLocale(String caller) {
        Crashlytics.logException(new IllegalStateException("empty language or region, from " + caller));
    }

    public static void logLocaleStatistic(String caller, String language, String region) {
        Logger.d(TAG, caller + ": language=" + language + ", region=" + region);
    }
}
