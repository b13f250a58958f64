package com.jalnelin.job;

/**
 * Job manger interface.All job will be scheduled here.
 */
public interface IJobManager {

    /**
     * This will be called to schedule all jobs we should do in our app.
     */
    void scheduleJobs();

    /**
     * Schedule Gcm-Heart-Beat job.
     */
    void scheduleGcmHeartBeatJob();

    /**
     * This will cancel GCM heart beat job.
     */
    void cancelGcmJob();

    /**
     * Schedule refresh-token job.
     */
    void scheduleRefreshTokenJob();

    /**
     * This will cancel refresh token job.
     */
    void cancelRefreshTokenJob();

    /**
     * Schedule clean cache job.
     */
    void scheduleCleanCacheJob();

    /**
     * This will cancel clean cache job.
     */
    void cancelCleanCacheJob();

    /**
     * Mark clean cache job is finished.
     */
    void markCleanCacheJobFinished();

    /**
     * Schedule idleClean cache job.
     */
    void scheduleIdleCleanCacheJob();

    /**
     * This will cancel idleClean cache job.
     */
    void cancelIdleCleanCacheJob();

    /**
     * Mark idle clean cache job is finished.
     */
    void markIdleCleanCacheFinished();

    /**
     * Schedule the notify delay show job.
     */
    void scheduleNotifyDelayShowJob(long jobTaskId);

    /**
     * This will cancel the notify delay show job.
     */
    void cancelNotifyDelayShowJob();


    /**
     * Schedules the local pull task without a given delay.
     */
    void scheduleLocalPullTask();

    /**
     * Same as the other overload, with the delay given in milliseconds.
     */
    void scheduleLocalPullTask(long delayMills);

    /**
     * Cancels a pending local pull task.
     */
    void cancelLocalPullTask();
}
