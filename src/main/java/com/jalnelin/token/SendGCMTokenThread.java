/*
 * Holds the trigger constants and static helpers for uploading the push token.
 * uploadGcmTokenUseSdk compares the last upload time stored in JobModel with the query timeout
 * from AppData, then hands the send to FcmPushUtil. resetTokenSendTime zeroes that stored time so
 * the next upload is not held back.
 */
package com.jalnelin.token;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.fcm.util.FcmPushUtil;
import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.network.api.AbsApiThread;

public class SendGCMTokenThread extends AbsApiThread {

    private static final String TAG = SendGCMTokenThread.class.getSimpleName();

    private Context mContext;
    /**
     * Copy of the stored upload time, read once when the class is initialized.
     */
    public static long sLastUploadTokenTime = JobModel.getInstance().mLastUploadTokenTime.get();

    public static final int TRIGGERED_BY_NOTIFY_ENABLED_INT = 100;
    public static final String TRIGGERED_BY_NOTIFY_ENABLED = "Notify Enabled";

    public static final int TRIGGERED_BY_FORGROUND_INT = 101;
    public static final String TRIGGERED_BY_FORGROUND = "Foreground";

    public static final String TRIGGERED_BY_JOB = "Job";
    public static final String TRIGGERED_BY_GCM_NOTIFY = "Gcm Notify";
    public static final String TRIGGERED_BY_REGISTER = "Sdk Register";

    private String mTriggeredBy;
    private boolean mForceUpload;

    public SendGCMTokenThread(Context ctx, String triggeredBy, boolean forceUpload) {
        this.mContext = ctx;
        this.mTriggeredBy = triggeredBy;
        this.mForceUpload = forceUpload;
    }

    @Override
    public void run() {
        if (mContext == null) {
            return;
        }
    }

    public static int uploadGcmTokenUseSdk(Context context, int triggeredBy, boolean force) {
        // Returns 12 when skipped, 11 once the token has been handed to the push SDK.
        long now = System.currentTimeMillis();
        // && binds tighter than ||, so a set first-send flag skips the upload even when force is
        // true. Example: with a timeout of 60, the interval is 60000 ms, and an unforced call 30 s
        // after the last upload returns 12.
        if (!force && now - JobModel.getInstance().mLastUploadTokenTime.get() < AppData.getInstance().getQueryTimeout() * 1000L
                || AppLocalSettingModel.getInstance().isFirstGcmTokenSend.get()) {
            Logger.d(TAG, "uploadGcmToken, between interval, return. triggeredBy-->" + triggeredBy);
            return 12;
        }
        try {
            // Send failures are only reported, so 11 is still returned.
            FcmPushUtil.sendToken(context, triggeredBy);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return 11;
    }

    public static void resetTokenSendTime() {
        // With the stored time at 0, now minus 0 exceeds any normal interval, so the next call is
        // not held back.
        JobModel.getInstance().mLastUploadTokenTime.set(Long.valueOf(0));
        sLastUploadTokenTime = 0;
    }
}
