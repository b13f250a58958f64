package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.application.app.core.crash.CrashInitializer;
import com.ss.android.startup.action.InitAction;

/**
 * Starts the crash library with the common params and the device id.
 */
public class CrashResolverInitAction extends InitAction {

    @Override
    protected void doInit(Application app) {
        // Register this before the steps whose crashes the crash library should capture.
        CrashInitializer.initCrash(app);
    }

    @Override
    public String getName() {
        return "CrashResolverInitAction";
    }
}
