/*
 * Starts the app log SDK against the configured log endpoint, returning silently when the context
 * is null or the app state is not ready.
 */
package com.ss.android.framework.applog;

import android.content.Context;

import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.config.AppStateUtils;

public class AppLogInitializer {
    public static void init(Context appCtx) {
        if (appCtx == null) { return; }
        if (!AppStateUtils.isReady()) { return; }
        com.ss.android.common.applog.AppLog.init(appCtx, false, ApiEndpoints.APP_LOG_URL);
    }
}
