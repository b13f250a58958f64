/*
 * Runs resume-time bookkeeping for one activity off the calling thread. schedule hands the task to
 * ThreadPools; run reports the activity to ActivityTracker and AppsFlyer once, then turns on GCM
 * token sending.
 */
package com.ss.android.application.app.core.init;

import android.app.Activity;

import com.jalnelin.GcmTokenUtils;
import com.ss.android.framework.statistic.ActivityTracker;
import com.ss.android.framework.threadpool.ThreadPools;

public class ActivityResumeTask implements Runnable {
    private Activity activity;

    public ActivityResumeTask(Activity activity) {
        this.activity = activity;
    }

    public void schedule() {
        ThreadPools.execute(this);
    }

    @Override
    public void run() {
        if (activity != null) {
            ActivityTracker.getInstance().onActivityStarted(activity);
            com.appsflyer.AppsFlyerLib.getInstance().sendDeepLinkData(activity);
            // Dropping the reference means a second run reports nothing again and the task no
            // longer keeps the activity alive; token sending is still enabled on every run.
            activity = null;
        }
        GcmTokenUtils.enableSendToken(true);
    }
}
