/*
 * Reschedules all jobs through the JobManager singleton whenever a broadcast it is registered for
 * arrives. The intent's contents are never read.
 */
package com.jalnelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.jalnelin.job.JobManager;

public class JobEvokeReceiver extends BroadcastReceiver {

    private static final String TAG = JobEvokeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive, start JobDispatcher");
        reschedule(context);
    }

    private void reschedule(Context context) {
        JobManager.getInstance().scheduleJobs();
    }
}
