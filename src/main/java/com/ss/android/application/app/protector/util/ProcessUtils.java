/*
 * Answers questions about the running process and restarts the app. The current process is found
 * by matching Process.myPid() against the ActivityManager's list of running processes, and the
 * main process is the one whose name equals the package name. restartApp launches the first
 * activity returned by PackageManager in a new task, then kills the current process, logging
 * through ProtectorLog if anything throws.
 */
package com.ss.android.application.app.protector.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    /**
     * Returns "" for a null context, an empty process list, or when no entry matches this pid.
     */
    public static String getCurrentProcessName(Context paramContext) {
        if (paramContext == null)
            return "";
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if ((manager != null) && (processInfoList != null) && (processInfoList.size() > 0)) {
            Iterator i = processInfoList.iterator();

            while (i.hasNext()) {
                RunningAppProcessInfo processInfo = (RunningAppProcessInfo) i.next();
                // Null entries and entries for other processes are skipped.
                if ((processInfo == null) || (processInfo.pid != pid))
                    continue;

                return processInfo.processName;
            }
        }
        return "";
    }

    /**
     * Any exception is caught, printed, and reported as not being the main process.
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = Process.myPid();
            for (RunningAppProcessInfo info : processInfoList) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void restartApp(Context context) {
        try {
            // get main activity
            ActivityInfo[] activities = (context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES)).activities;
            if (activities == null || activities.length == 0) {
                return;
            }
            // The first activity in the returned array is treated as the launch target.
            ActivityInfo mainActivity = activities[0];
            // start
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), mainActivity.name);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The process is killed only after startActivity, so the launch request has already
            // been sent.
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            ProtectorLog.error("Serious Error: restart app failed !!!");
            e.printStackTrace();
        }
    }
}
