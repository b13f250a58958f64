/*
 * Holds one app-wide LocaleManager, obtained through a Singleton holder, and the LocaleProvider
 * set on it. The static init only hands the application context to AppLocaleResolver and does not
 * touch the instance.
 */
package com.ss.android.utils.app.locale;

import android.content.Context;

import com.ss.android.framework.Singleton;
import com.ss.android.utils.app.AppLocaleResolver;

public class LocaleManager {

    private static Singleton<LocaleManager> sInstanceHolder = new Singleton<LocaleManager>() {
        @Override
        protected LocaleManager create() {
            return new LocaleManager();
        }
    };

    public static LocaleManager getInstance() {
        return sInstanceHolder.get();
    }

    public static void init(Context context) {
        AppLocaleResolver.getInstance().attachContext(context.getApplicationContext());
    }

    /**
     * Null until setConfig is called; getConfig returns whatever was set last.
     */
    private LocaleProvider config;

    public void setConfig(LocaleProvider config) {
        this.config = config;
    }

    public LocaleProvider getConfig() {
        return config;
    }
}
