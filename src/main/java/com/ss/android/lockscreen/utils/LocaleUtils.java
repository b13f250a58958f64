/*
 * Chooses the locale for lock-screen resources: the host delegate's locale when one is supplied,
 * otherwise the system default. In debug hosts it also writes that locale into a context's
 * resource configuration.
 */
package com.ss.android.lockscreen.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;

import java.util.Locale;

public class LocaleUtils {
    private static final String TAG = "c";

    public static Locale getAppLocale() {
        final Locale appLocale;
        final LockScreenHost.HostDelegate hostDelegate = LockScreenManager.getInstance().getHostDelegate();
        final Locale systemLocale = Locale.getDefault();

        if (hostDelegate == null || hostDelegate.getLocale() == null) {
            appLocale = systemLocale;
        } else {
            appLocale = hostDelegate.getLocale();
        }

        return appLocale;
    }

    public static void applyLocale(Context context) {
        if (context == null) return;

        LockScreenHost.HostDelegate hostDelegate = LockScreenManager.getInstance().getHostDelegate();
        // Only debug hosts have their configuration overwritten; otherwise the context keeps its
        // own locale.
        if (hostDelegate != null && (hostDelegate.isDebug())) {
            try {
                Configuration configuration = context.getResources().getConfiguration();
                configuration.locale = getAppLocale();
                context.getResources().updateConfiguration(configuration,
                        context.getResources().getDisplayMetrics());
            } catch (Throwable t) {
                LogUtils.error(TAG, "", t);
            }

        }
    }
}
