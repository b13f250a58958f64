/*
 * Works out which of the app's processes is running from its process name and keeps the answer in
 * static flags for the rest of the app to query. setBaseContext stores the context and passes the
 * current process name to init, which sets initialized and a role flag; the query methods read
 * those flags. Getters that check initialization only report a throwable when called too early,
 * then return the flag, which is still false.
 */
package com.ss.android.framework.config;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

public class AppStateUtils {
    private static boolean initialized;
    private static boolean mainProcess;
    private static boolean pushProcess;
    private static boolean multidexProcess;
    private static boolean preloadWebProcess;
    private static String processName = null;
    private static Context baseContext;
    private static boolean testRun;

    public static void init(String procName, Context context) {
        // A null or empty name leaves everything unset, so isReady stays false.
        if (procName == null || TextUtils.isEmpty(procName)) {
            return;
        }
        Logger.info("Process", "init, procName:" + procName);
        initialized = true;
        processName = procName;
        // The tests run in this order and stop at the first match; a name with no ":" is the main
        // process. A name such as "app:pushservice" also contains ":push", so it sets pushProcess.
        // A ":leakcanary" name sets no flag and is not reported. Flags are never cleared, so a
        // second init can leave two of them set.
        if (!procName.contains(":")) {
            mainProcess = true;
        } else if (procName.contains(":push")) {
            pushProcess = true;
        } else if (procName.contains(":leakcanary")) {
        } else if (procName.contains(":multidex")) {
            multidexProcess = true;
        } else if(procName.contains(":preload_web")) {
            preloadWebProcess = true;
        }else {
            Logger.reportThrowable(new IllegalStateException("Unknown process name: " + procName));
        }
    }

    /** The process state handed to the preference models: read each time it is asked. */
    public interface AppState {
        boolean isMainProcess();
    }

    public static AppState getAppState() {
        return new AppState() {
            @Override
            public boolean isMainProcess() {
                return AppStateUtils.isMainProcess();
            }
        };
    }

    /** Called from the application's attachBaseContext: classifies the process it runs in. */
    public static void setBaseContext(Object appConfig, Context base) {
        baseContext = base;
        init(currentProcessName(base), base);
    }

    /** Set by a test that creates the application without its start (no init actions, no injection). */
    public static void setTestRun(boolean value) {
        testRun = value;
    }

    public static boolean isTestRun() {
        return testRun;
    }

    /** A debuggable build: its sessions and init timings are not reported. */
    public static boolean isDebugRuntime() {
        // False until setBaseContext has stored a context.
        return baseContext != null
                && (baseContext.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isReportEnabled() {
        return !isDebugRuntime();
    }

    /** The helper processes (multidex install, web preload, leak analysis) run no app startup. */
    public static boolean shouldSkipInit() {
        // Leak-analysis processes have no flag, so the stored name is tested directly.
        return multidexProcess || preloadWebProcess
                || (processName != null && processName.contains(":leakcanary"));
    }

    /** An activity of a process other than the main one runs none of the main process's work. */
    public static boolean isInBackground() {
        // After init this is true for every process that is not the main one, including one whose
        // name was not recognised.
        return initialized && !mainProcess;
    }

    /** Ads are cached by the main process only. */
    public static boolean shouldRefreshAds() {
        // False before init runs.
        return mainProcess;
    }

    public static boolean isReady() {
        return initialized;
    }

    private static String currentProcessName(Context context) {
        // API 28 provides Application.getProcessName; earlier levels scan the running processes
        // for this pid. If nothing matches, the package name is returned, and init classifies it
        // as the main process because it has no ":".
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static String getProcessName() {
        // null until init accepts a name.
        return processName != null ? processName : null;
    }

    public static boolean isPushProcess() {
        checkInitialized(initialized, "ProcessCheck is not inited");
        return pushProcess;
    }

    public static boolean isMultiDexProcess() {
        return isMultidexProcess();
    }

    public static boolean isMultidexProcess() {
        checkInitialized(initialized, "ProcessCheck not initialized.");
        return multidexProcess;
    }

    public static boolean isMainProcess() {
        checkInitialized(initialized, "ProcessCheck is not inited");
        return mainProcess;
    }

    public static boolean isPushServiceProcess() {
        checkInitialized(initialized, "ProcessCheck is not inited");
        // For example, ":push" gives true, while ":pushservice" and the main process both give
        // false.
        return pushProcess && !TextUtils.isEmpty(processName) && !processName.contains(":pushservice");
    }

    private static void checkInitialized(boolean initialized, String message) {
        if (!initialized) {
            Logger.reportThrowable(new Throwable(message));
        }
    }
}
