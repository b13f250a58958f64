/*
 * Logs info and error messages under the "protector" tag, prefixing each with the file, method and
 * line of the code that called info or error, and does nothing when logging is disabled.
 */
package com.ss.android.application.app.protector.util;

import android.text.TextUtils;
import android.util.Log;

public class ProtectorLog {
    private static String tag = "protector";
    private static boolean enabled = true;

    private static String buildLogMessage(String paramString) {
        // Index 0 is this method and 1 is info or error, so 2 is their caller; calling
        // buildLogMessage from anywhere else would pick the wrong frame.
        StackTraceElement traceElement = new Exception().getStackTrace()[2];
        if (traceElement == null) {
            return null;
        }

        String localString = traceElement.toString();
        if (!TextUtils.isEmpty(localString)) {
            String fileName = traceElement.getFileName();
            // Produces text such as "Foo.java--->bar():42*****message".
            StringBuilder b = new StringBuilder();
            b.append(fileName);
            b.append("--->");
            b.append(traceElement.getMethodName());
            b.append("()");
            b.append(":");
            b.append(traceElement.getLineNumber());
            b.append("*****");
            b.append(paramString);
            return b.toString();
        }

        return null;
    }

    /**
     * Print an info message
     */
    public static void info(String paramString) {
        if (!enabled)
            return;
        Log.i(tag, buildLogMessage(paramString));
    }

    /**
     * Print an error message
     */
    public static void error(String paramString) {
        if (!enabled)
            return;
        Log.e(tag, buildLogMessage(paramString));
    }
}
