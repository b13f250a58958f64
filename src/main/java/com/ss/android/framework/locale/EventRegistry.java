package com.ss.android.framework.locale;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.Events;

import com.ss.android.utils.app.AppLocaleResolver;
import com.ss.android.utils.app.LocaleUtils;

import java.util.Locale;

/**
 * The languages the app offers and the names shown for them.
 */
public class EventRegistry {

    public static String[] getSupportedLanguages() {
        return AppLocaleResolver.getAvailableLocales();
    }

    /** The server's name for the language key, else the language's own name, e.g. "日本語 (日本)". */
    public static String getDisplayName(String language) {
        String name = AppLocaleResolver.getServerDisplayName(language);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        Locale locale = LocaleUtils.parseLocale(language);
        return locale == null ? language : locale.getDisplayName(locale);
    }

    /**
     * The string resource that names the language key (language_&lt;key&gt;, e.g. language_en_us),
     * 0 when the app has none.
     */
    public static int getNameResId(String language) {
        Context context = BaseApplication.getInstance();
        if (context == null || TextUtils.isEmpty(language)) {
            return 0;
        }
        return context.getResources().getIdentifier("language_" + language.toLowerCase(Locale.ENGLISH).replace('-', '_'),
                "string", context.getPackageName());
    }

    /** Reports that the user changed the app's language from fromLanguage to language (source: where). */
    public static void logLanguageChange(Context context, String language, String fromLanguage, String source) {
        Events.LanguageChangeEvent event = new Events.LanguageChangeEvent();
        event.language = language;
        event.from_language = fromLanguage;
        event.source = source;
        EventReporter.reportEvent(event);
    }

    /** The system's language changed (LocaleChangeReceiver): the location upload takes the app's settings again. */
    public static void onLocaleChanged(Context context) {
        AppData.getInstance().updateSystemLocale(context);
    }
}
