package com.ss.android.framework.app;

import android.app.Application;
import android.content.Context;

import com.ss.android.framework.FrameworkGlobals;

/**
 * The application context, kept in FrameworkGlobals.application so that both names read the same
 * value.
 */
public class AppContextHolder {

    public static void init(Context context) {
        setContext(context);
    }

    public static void setContext(Context context) {
        if (context == null) {
            return;
        }
        // Fall back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only an Application is stored; any other context leaves the previous value in place.
        if (app instanceof Application) {
            FrameworkGlobals.application = (Application) app;
        }
    }

    public static Context getContext() {
        // Null until setContext has stored an Application.
        return FrameworkGlobals.application;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context get() {
        return getContext();
    }
}
