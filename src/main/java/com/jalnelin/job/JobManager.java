/*
 * Singleton that forwards every job call to one implementation, chosen once by SDK level:
 * JobManagerImplv21 on API 21 and above, and JobManagerImpl below that. The instance is built from
 * AppContextHolder's context on the first getInstance call. The integer constants name the job IDs
 * for the implementations to use.
 */
package com.jalnelin.job;

import android.content.Context;

import com.ss.android.framework.app.AppContextHolder;

/**
 * Job Manager.
 * For different version of android.We need to schedule jobs in different way.
 */
public class JobManager implements IJobManager {

    public static final String TEST_TAG = "MY_TEST";

    private static JobManager sInstance;
    private final IJobManager mJobManager;

    /**
     * Job ID constants. Each has a distinct value, but their declaration order does not follow
     * their values, since local pull is 6 and delayed show is 7.
     */
    public static final int JOB_ID_GCM_HEART_BEAT = 1;
    public static final int JOB_ID_REFRESH_TOKEN = 2;
    public static final int JOB_ID_CLEAN_CACHE = 4;
    public static final int JOB_ID_IDLE_CLEAN_CACHE = 5;
    public static final int JOB_ID_NOTIFY_DELAY_SHOW = 7;
    public static final int JOB_ID_LOCAL_PULL_TASK = 6;

    private JobManager(Context c) {
        // The choice is made only in this constructor, so it holds for as long as the single
        // instance exists.
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            mJobManager = new JobManagerImplv21(c);
        } else {
            mJobManager = new JobManagerImpl(c);
        }
    }

    public static JobManager getInstance() {
        // Double-checked locking: the synchronized block is entered only while sInstance is still
        // null.
        if (sInstance == null) {
            synchronized (JobManager.class) {
                if (sInstance == null) {
                    sInstance = new JobManager(AppContextHolder.getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * This will be called to schedule all jobs we should do in our app.
     */
    @Override
    public void scheduleJobs() {
        // Each method from here on passes the call straight to the implementation chosen in the
        // constructor.
        mJobManager.scheduleJobs();
    }

    /**
     * Schedule Gcm-Heart-Beat job.
     */
    @Override
    public void scheduleGcmHeartBeatJob() {
        mJobManager.scheduleGcmHeartBeatJob();
    }

    /**
     * This will cancel GCM heart beat job.
     */
    @Override
    public void cancelGcmJob() {
        mJobManager.cancelGcmJob();
    }

    /**
     * Schedule refresh-token job.
     */
    @Override
    public void scheduleRefreshTokenJob() {
        mJobManager.scheduleRefreshTokenJob();
    }

    /**
     * This will cancel refresh token job.
     */
    @Override
    public void cancelRefreshTokenJob() {
        mJobManager.cancelRefreshTokenJob();
    }

    @Override
    public void scheduleCleanCacheJob() {
        mJobManager.scheduleCleanCacheJob();
    }

    @Override
    public void cancelCleanCacheJob() {
        mJobManager.cancelCleanCacheJob();
    }

    @Override
    public void markCleanCacheJobFinished() {
        mJobManager.markCleanCacheJobFinished();
    }

    @Override
    public void scheduleIdleCleanCacheJob() {
        mJobManager.scheduleIdleCleanCacheJob();
    }

    @Override
    public void cancelIdleCleanCacheJob() {
        mJobManager.cancelIdleCleanCacheJob();
    }

    @Override
    public void markIdleCleanCacheFinished() {
        mJobManager.markIdleCleanCacheFinished();
    }

    @Override
    public void scheduleLocalPullTask() {
        // mJobManager is final and assigned in both constructor branches, so this check and the
        // matching ones below pass for any constructed instance.
        if (mJobManager != null) {
            mJobManager.scheduleLocalPullTask();
        }
    }

    @Override
    public void scheduleLocalPullTask(long delayMills) {
        if (mJobManager != null) {
            mJobManager.scheduleLocalPullTask(delayMills);
        }
    }

    @Override
    public void cancelLocalPullTask() {
        if (mJobManager != null) {
            mJobManager.cancelLocalPullTask();
        }
    }

    @Override
    public void scheduleNotifyDelayShowJob(long jobTaskId) {
        if (mJobManager != null) {
            mJobManager.scheduleNotifyDelayShowJob(jobTaskId);
        }
    }

    @Override
    public void cancelNotifyDelayShowJob() {
        if (mJobManager != null) {
            mJobManager.cancelNotifyDelayShowJob();
        }
    }
}
