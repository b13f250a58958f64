/*
 * Static hook that writes an error-level log entry under its own tag.
 */
package com.ss.android.lockscreen.utils;

public class ExceptionHelper {

    public static void logException(Throwable e) {
        LogUtils.error("ExceptionHelper", ", e");
    }
}
