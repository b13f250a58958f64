/*
 * Start-up steps for logging and statistics. initAppServices loads AppData if the config is not
 * yet loaded, sets up AppLog and its locale, runs the device-registration setup, and starts
 * foreground tracking on a pool thread. initStatistics sets the app context and the event system,
 * then registers three listeners with AppLog.
 */
package com.ss.android.application.app.core.init;

import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.location.LocationProvider;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.AppLogDelegate;
import com.ss.android.framework.statistic.AppLogForwarder;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.event.EventInitializer;
import com.ss.android.framework.threadpool.ThreadPools;

public class AppInitializer {
    public static void initAppServices() {
        BaseApplication application = BVApplication.getInstance();
        if (!AppInitConfig.getInstance().isConfigLoaded()) {
            AppData.getInstance().onLoad(application);
        }
        AppLog.init(application);
        AppLog.setLocale(AppData.getInstance().getCurrentLocale());
        AppLogManager.init(application);

        // Any Exception from the device setup is dropped, so foreground tracking below still
        // starts.
        try {
            AppLogInitializer.initAppLogAndDevice();
        } catch (Exception e) {
        }

        // ForegroundTracker.init runs on a pool thread, so this method returns without waiting for
        // it.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                ForegroundTracker.init(BVApplication.getInstance());
            }
        });
    }

    public static void initStatistics() {
        AppContextHolder.init(BVApplication.getInstance());
        EventInitializer.initialize(BVApplication.getInstance());
        // Registered in this order; the location provider is the shared instance, not a new
        // object.
        AppLog.register(new AppLogDelegate());
        AppLog.register(new AppLogForwarder());
        AppLog.register(LocationProvider.getInstance());
    }
}
