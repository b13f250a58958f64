package com.ss.android.framework.locale;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppData;

import com.ss.android.utils.app.AppLocaleManager2;
import com.ss.android.utils.app.LocaleUtils;

import java.util.Locale;

/**
 * The languages the app offers and the names shown for them.
 */
public class EventRegistry {

    public static String[] getSupportedLanguages() {
        return AppLocaleManager2.getAvailableLocales();
    }

    /** The server's name for the language key, else the language's own name, e.g. "日本語 (日本)". */
    public static String getDisplayName(String language) {
        String name = AppLocaleManager2.getServerDisplayName(language);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        Locale locale = LocaleUtils.parseLocale(language);
        return locale == null ? language : locale.getDisplayName(locale);
    }

    /** The system's language changed (LocaleChangeReceiver): the location upload takes the app's settings again. */
    public static void onLocaleChanged(Context context) {
        AppData.getInstance().updateSystemLocale(context);
    }
}
