/*
 * Two small platform helpers: one turns a manifest receiver component on or off at runtime, and
 * one renders a throwable and up to two levels of cause as a string. Both catch their own failures
 * and print the stack trace instead of throwing.
 */
package com.bytedance.ttnet.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.ttnet.hostmonitor.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TtnetUtils {
    public static void setConnectivityReceiverEnabled(Context context, Class<? extends BroadcastReceiver> cls, boolean isEnable) {
        // DONT_KILL_APP keeps the process running after the component state changes. Any failure,
        // such as a class that is not a declared component, is only printed.
        int flag = isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        try {
            Logger.debug("TtnetUtil", (isEnable ? "enabling" : "disabling") + " connectivity receiver");
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls),
                    flag, PackageManager.DONT_KILL_APP);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    /**
     * Returns null for a null throwable or when writing fails. Otherwise it returns the text of e,
     * followed by its cause and that cause's cause when present, all written by printStackTrace
     * into one buffer.
     */
    public static String getStackTraceString(Throwable e) {
        PrintWriter pw = null;
        String trace;
        try {
            if(e != null) {
                StringWriter ex = new StringWriter();
                pw = new PrintWriter(ex);
                e.printStackTrace(pw);
                Throwable cause = e.getCause();
                if(cause != null) {
                    cause.printStackTrace(pw);
                    Throwable cause2 = cause.getCause();
                    if(cause2 != null) {
                        cause2.printStackTrace(pw);
                    }
                }

                return ex.toString();
            }

            trace = null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            // The finally block closes the writer on every path, including the early return inside
            // the try.
            if(pw != null) {
                pw.close();
            }

        }

        return trace;
    }

}
