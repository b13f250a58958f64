/*
 * Implements the AppLog callback so that each forward call runs onDestroyHandler on the shared
 * AppData instance.
 */
package com.ss.android.framework.statistic;

import com.ss.android.common.applog.AppLog;
import com.ss.android.application.app.core.AppData;

public class AppLogForwarder implements AppLog.Callback {
    @Override
    public void forward() {
        AppData.getInstance().onDestroyHandler();
    }
}
