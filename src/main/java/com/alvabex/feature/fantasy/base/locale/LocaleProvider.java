package com.alvabex.feature.fantasy.base.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The locale the game's screens, texts and numbers use: the one last taken from a context, the
 * system's until then.
 */
public class LocaleProvider {
    /**
     * Volatile, so a locale set on one thread is seen by readers on other threads. It is null
     * until updateLocale first finds a locale.
     */
    private static volatile Locale locale;

    public static Locale getLocale() {
        // Read once into a local, so the null check and the return see the same value.
        Locale current = locale;
        return current != null ? current : Locale.getDefault();
    }

    /** Takes the locale of the context's configuration. */
    public static void updateLocale(Context context) {
        if (context != null) {
            Locale contextLocale = context.getResources().getConfiguration().locale;
            if (contextLocale != null) {
                locale = contextLocale;
            }
        }
    }

    /** A context whose resources use the game's locale. */
    public static Context attachLocale(Context context) {
        // Before any locale was taken, the context comes back unchanged and the system's locale
        // stays in force.
        if (context == null || locale == null) {
            return context;
        }
        // Works on a copy, so the passed context's own configuration is not modified.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale());
        return context.createConfigurationContext(configuration);
    }

    /** The configuration with the game's locale set in it. */
    public static Configuration updateConfiguration(Configuration configuration) {
        if (configuration != null && locale != null) {
            configuration.setLocale(getLocale());
        }
        return configuration;
    }
}
