/*
 * Creates the root logger on first request and returns that same instance on every later call.
 */
package com.bytedance.frameworks.core.logstore.internal.dispatch;

import com.bytedance.frameworks.core.logstore.internal.entity.Logger;
import com.bytedance.frameworks.core.logstore.internal.entity.RootLogger;

public class LoggerHolder {
    private static Logger rootLogger;

    public static Logger getRootLogger() {
        if (rootLogger == null) {

            rootLogger = new RootLogger();
        }
        return rootLogger;
    }
}
