/*
 * Helps schedule the multidex install as a job. enqueueMultiDexTask returns at once for a null
 * context or API level 21 and above; otherwise it obtains a FirebaseJobDispatcher and returns if
 * that fails. isMultiDexJob recognises job id 64, and the two log methods have empty bodies.
 */
package com.jalnelin.multidex;

import android.content.Context;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

public class MultiDexJobHelper {
    public static final int JOB_ID_INSTALL_MULTIDEX = 64;
    private static final String TAG = "MultiDexJobHelper";

    public static void enqueueMultiDexTask(Context context) {
        // Only devices below API level 21 get past this check.
        if (context == null || Build.VERSION.SDK_INT >= 21) {
            return;
        }
        if (getJobDispatcher(context) == null) {
            return;
        }
    }

    private static FirebaseJobDispatcher getJobDispatcher(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Any Throwable from building the driver or the dispatcher goes to logError and
            // becomes null.
            return new FirebaseJobDispatcher(new GooglePlayDriver(context));
        } catch (Throwable th) {
            logError("getJobDispatcher", th);
            return null;
        }
    }

    public static void logDebug(String message) {
    }

    public static void logError(String message, Throwable throwable) {
    }

    public static boolean isMultiDexJob(int jobId) {
        return JOB_ID_INSTALL_MULTIDEX == jobId;
    }
}
