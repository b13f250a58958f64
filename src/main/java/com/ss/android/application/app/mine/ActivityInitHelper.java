package com.ss.android.application.app.mine;

import android.app.Activity;
import android.content.Context;

import com.ss.android.utils.app.AppLocaleManager;
import com.ss.android.utils.app.AppLocaleResolver;
import com.ss.android.utils.app.LocaleUtils;

import java.util.Locale;

/**
 * Puts the user's chosen language on each screen before it is built, and changes that language.
 */
public final class ActivityInitHelper {
    /** The preferences file and key that AppLocaleResolver.resolveLocale reads the chosen language from. */
    static final String PREFS = "app_setting";
    static final String KEY_LANGUAGE = "internal_language";

    private ActivityInitHelper() {
    }

    /** Called before an activity's onCreate: its resources take the chosen language. */
    public static void apply(Activity activity) {
        if (activity != null) {
            AppLocaleManager.applyLocale(activity);
        }
    }

    /**
     * Saves the language as the user's choice, applies it to the app and the given context, and
     * has the screens rebuilt in it.
     */
    public static void changeLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        String key = LocaleUtils.localeToKey(locale);
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, key).apply();
        AppLocaleResolver.getInstance().setCurrentLanguage(key);
        AppLocaleManager.applyLocale(context.getApplicationContext());
        AppLocaleManager.applyLocale(context);
        AppRestartHelper.restart(context);
    }
}
