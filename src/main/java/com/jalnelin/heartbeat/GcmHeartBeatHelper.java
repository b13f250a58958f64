package com.jalnelin.heartbeat;

import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.jalnelin.job.JobManager;

/**
 * Keeps the GCM connection alive: asks Google Play services to send its heartbeat now, and starts
 * the periodic heartbeat job that does so again.
 */
public class GcmHeartBeatHelper {

    private static final String TAG = "GcmHeartBeatHelper";

    static final String ACTION_GTALK_HEARTBEAT = "com.google.android.intent.action.GTALK_HEARTBEAT";
    static final String ACTION_MCS_HEARTBEAT = "com.google.android.intent.action.MCS_HEARTBEAT";

    /**
     * @return true when both heartbeat broadcasts went out
     */
    public static boolean sendGcmHeartBeat(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.sendBroadcast(new Intent(ACTION_GTALK_HEARTBEAT));
            context.sendBroadcast(new Intent(ACTION_MCS_HEARTBEAT));
            return true;
        } catch (Throwable t) {
            Logger.e(TAG, "sendGcmHeartBeat " + t);
            return false;
        }
    }

    public static void startJob(Context context) {
        JobManager.getInstance().scheduleGcmHeartBeatJob();
    }
}
