// Stand-in for the outside com.bytedance.common.utility.ExceptionUtils: a caught exception is logged, not rethrown.
package com.bytedance.common.utility;

public class ExceptionUtils {

    public static void handleException(Throwable t) {
        Logger.logThrowable(t);
    }
}
