/*
 * Initialises AppLog with the app-log URL config, then hands that AppLog instance to
 * DeviceRegisterManager before configuring and starting it.
 */
package com.ss.android.application.app.core.init;

import com.ss.android.application.BVApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.config.ApiEndpoints;

public class AppLogInitializer {
    public static void initAppLogAndDevice() {
        AppLog.init(BVApplication.getInstance(), false, ApiEndpoints.APP_LOG_URL_CONFIG);

        AppLog applog = AppLog.getInstance(BVApplication.getInstance());

        try {
            // The AppLog is set before configure and init. A failure in any of the three is
            // printed and not rethrown, so callers carry on.
            DeviceRegisterManager.setAppLog(applog);
            DeviceRegisterManager.configure(false);
            DeviceRegisterManager.init(BVApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
