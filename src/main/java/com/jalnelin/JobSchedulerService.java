/*
 * Runs work scheduled with the platform JobScheduler and picks the task by job id: 1 sends a GCM
 * heartbeat and counts wake-ups, 2 re-uploads the GCM token, 6 runs a local pull, 4 and 5 clear
 * the cache, and 7 shows delayed notifications. The parameters are kept in a field so asynchronous
 * tasks can call jobFinished later, and onStartJob's result tells the system whether the job is
 * still running. GCM wake-ups are counted in the JobModel singleton and reported after 12 hours,
 * using the shared V3 wake_up event from AlarmJobService. Exceptions during dispatch are
 * swallowed, and the job then counts as not handled.
 */
package com.jalnelin;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.heartbeat.GcmHeartBeatHelper;
import com.jalnelin.job.JobManager;
import com.jalnelin.job.JobModel;
import com.jalnelin.task.DelayShowTask;
import com.jalnelin.task.LocalPullTask;
import com.jalnelin.token.SendGCMTokenThread;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.init.InitHelper;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.framework.usage.CacheCleanService;
import com.ss.android.framework.usage.StorageUtils;
import com.ss.android.network.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * JobScheduler arrived in Lollipop, and the annotation marks this class as needing that API level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService{

    private static final String TAG = JobSchedulerService.class.getSimpleName();
    private JobParameters mJobParameters;

    /**
     * Returning false means a stopped job is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean handled = false;
        try {
            // The parameters are stored for the asynchronous callbacks that later call finishJob
            // or jobFinished.
            mJobParameters = jobParameters;
            int tag = mJobParameters.getJobId();
            Logger.debug(TAG, "onStartJob, tag-->" + tag);
            switch (tag) {
                case 1:
                    handled = tryTriggerGcmHeartBeat();
                    break;
                case 2:
                    handled = tryRefreshToken();
                    break;
                case 6:
                    handled = tryLocalPullTask();
                    break;
                case 4:
                case 5:
                    if (ForegroundMonitor.getInstance().isForeground()) {
                        handled = tryCleanCache(tag, this);
                    }
                    break;
                case 7:
                    handled = tryNotifyDelayShow();
                    break;
                default:
            }
        } catch (Throwable throwable) {
        }
        return handled;
    }

    private boolean tryTriggerGcmHeartBeat() {
        // If no heartbeat is sent, no wake-up is counted and the job ends.
        if (!GcmHeartBeatHelper.sendGcmHeartBeat(this)) {
            return false;
        }
        Logger.debug(TAG, "tryTriggerGcmHeartBeat [Job invoked]");

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                JobModel model = JobModel.getInstance();
                int wakeTimes = model.mWakeTimes.get();
                long firstWakeTime = model.mFirstWakeTime.get();
                // The count is incremented before the 12-hour check, so the wake-up that closes a
                // window is in the report. For example, with a first wake at hour 0 and a wake at
                // hour 13, the report shows a 13-hour duration and the incremented count.
                wakeTimes += 1;
                // This total is never reset here and is passed on to the app-active event.
                int gcmWakeTime = model.mGcmEventWakeTimes.get() + 1;
                long now = System.currentTimeMillis();
                // Zero means no window is open, so this wake opens one.
                if (firstWakeTime == 0) {
                    firstWakeTime = now;
                } else {
                    long wakeDuration = now - firstWakeTime;
                    if (wakeDuration > TimeUnit.HOURS.toMillis(12)) {
                        try {
                            // The registered initializer, if there is one, runs before reporting.
                            // Exceptions in setup or reporting are caught, and the counters are
                            // still reset.
                            InitHelper.Initializer interceptor = InitHelper.getInitializer();
                            if (interceptor != null) {
                                interceptor.initialize(JobSchedulerService.this);
                            }
                            GcmWakeUpEvent event = new GcmWakeUpEvent();
                            event.mWakeDuration = wakeDuration;
                            event.mWakeTimes = wakeTimes;
                            EventReporter.reportEvent(event);
                            EventReporter.reportEvent(event.toV3(new EventParams(JobSchedulerService.class)));
                            Logger.debug(TAG, "send event success");
                        } catch (Throwable t) {
                        }
                        Logger.debug(TAG, "first wake time-->" + firstWakeTime + ", wakeTimes-->" + wakeTimes);
                        // The window is cleared to 0 rather than set to now, so the next wake
                        // opens a new window.
                        firstWakeTime = 0;
                        wakeTimes = 0;
                    }
                }
                // The counters are saved on every heartbeat so they persist across job runs.
                model.saveWakeUpParams(firstWakeTime, wakeTimes, gcmWakeTime);
                AppActiveEventSender.sendAppActiveEvent(JobSchedulerService.this, "From GCM", gcmWakeTime);
            }
        });
        // Returning false ends the job at once, and the counting runnable never calls jobFinished.
        return false;
    }

    private boolean tryRefreshToken() {
        // Without a network the job returns false and ends without uploading.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return false;
        }
        Logger.debug(TAG, "tryRefreshToken [Job invoked]");
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // On the background scheduler, this initializes the app if possible, uploads the
                // token with the arguments 3 and false, emits the result and completes.
                InitHelper.Initializer callback = InitHelper.getInitializer();
                if (callback != null) {
                    callback.initialize(JobSchedulerService.this);
                }
                int result = SendGCMTokenThread.uploadGcmTokenUseSdk(JobSchedulerService.this,
                        3, false);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    // Completion is observed on the main thread and ends the job without
                    // rescheduling, and the result value is not used.
                    @Override
                    public void onCompleted() {
                        finishJob(mJobParameters, false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                    }
                });
        // Returning true keeps the job open until the subscriber's onCompleted runs.
        return true;
    }

    private boolean tryCleanCache(final int jobId, Context context) {
        Logger.debug("cache_clean",
                "JobScheduler do cache clean: " + ForegroundMonitor.getInstance().isForeground());

        final Context app = context.getApplicationContext();
        // The finished mark is recorded before the foreground re-check, so it is set even if the
        // app left the foreground after dispatch.
        if (jobId == 4) {
            JobManager.getInstance().markCleanCacheJobFinished();
        } else if (jobId == 5) {
            JobManager.getInstance().markIdleCleanCacheFinished();
        }
        if (!ForegroundMonitor.getInstance().isForeground()) {
            return false;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Initialization runs on the pool thread here, before the cache is cleared.
                InitHelper.Initializer callback = InitHelper.getInitializer();
                if (callback != null) {
                    callback.initialize(JobSchedulerService.this);
                }
                boolean success = false;
                try {
                    success = StorageUtils.clearCache(app, CacheCleanService.preservedPaths);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                } finally {
                    // The outcome is reported and the job finished inside finally, so a throwing
                    // clearCache still ends the job with success false. Job 4 is labelled Job
                    // Scheduler and job 5 Job Scheduler Idle.
                    String jobType = jobId == 4 ? "Job Scheduler" : "Job Scheduler Idle";
                    EventReporter.reportEvent(new AppEvents.CacheClean(jobType, "Clean End", success));
                    jobFinished(mJobParameters, false);
                }
            }
        });
        return true;
    }

    private boolean tryLocalPullTask() {
        try {
            Logger.info("MY_TEST", "JobSchedulerService tryLocalPullTask");
            // Both callbacks finish the job without rescheduling, and the strings the task emits
            // are ignored.
            new LocalPullTask() {
                @Override
                public void onCompleted() {
                    finishJob(mJobParameters, false);
                }

                @Override
                public void onError(Throwable e) {
                    finishJob(mJobParameters, false);
                }

                @Override
                public void onNext(String s) {
                }
            }.execute(this);
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
        // Returns true because the pull task's callbacks finish the job.
        return true;
    }

    private boolean tryNotifyDelayShow() {
        try {
            DelayShowTask.executeJob(this);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // Returning false ends the job as soon as executeJob returns.
        return false;
    }

    private void finishJob(JobParameters jobParameters, boolean needReschedule) {
        // Null parameters are skipped, and exceptions from jobFinished are logged instead of
        // reaching the callback.
        if(jobParameters == null) {
            return;
        }
        try {
            jobFinished(jobParameters, needReschedule);
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    /**
     * This is the legacy GCM wake-up event, and toV3 converts it into the shared wake_up event
     * tagged Gcm.
     */
    static class GcmWakeUpEvent extends AbstractEvent {

        @SerializedName("Wake Times")
        public int mWakeTimes;

        @SerializedName("Wake Duration")
        public long mWakeDuration;


        @Override
        public String getTagName() {
            return "Gcm Wake Up";
        }

        @Override
        public BaseV3Event toV3(EventParams commonParams) {
            AlarmJobService.WakeUpEventV3 e = new AlarmJobService.WakeUpEventV3();
            e.mWakeTimes = mWakeTimes;
            e.mWakeDuration = mWakeDuration;
            e.mWakeTypes = AlarmJobService.WakeUpEventV3.WAKE_TYPE_GCM;
            e.mOriginEvent = this;
            return e;
        }
    }
}
