/*
 * Stores job-scheduling and push-pull state in a multi-process shared preference store named
 * "Jobs", shared through the static instance that getInstance returns. Each field is a typed
 * preference with its own key and default value. The save methods group related values into one
 * BulkEdit. fromAppSetting is the one path that copies server config into these preferences. It
 * raises a changed flag for each value that differs, then reads those flags after the bulk write
 * to reschedule jobs through JobManager. Finally it resets the local-pull flags.
 */
package com.jalnelin.job;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.jalnelin.task.LocalPullTask;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.concurrent.TimeUnit;

/**
 * getPrefName names the backing store. Migration is pinned at version 0, and onMigrate has no
 * body.
 */
public class JobModel extends MultiProcessSharedPrefModel {

    private static final String TAG = "JobModel";

    private static final String TEST_TAG = "MY_TEST";

    /**
     * Bounds in seconds for the auto-clean delay. mCleanCacheInShortDelay chooses between this
     * pair and the SHORT pair below.
     */
    public static final int DEFAULT_CLEAN_MIN_DELAY = 30;
    public static final int DEFAULT_CLEAN_MAX_DELAY = 60;

    public static final int SHORT_CLEAN_MIN_DELAY = 5;
    public static final int SHORT_CLEAN_MAX_DELAY = 10;

    /**
     * 5 * 60 = 300 seconds between heartbeat job runs, unless the server config supplies another
     * value.
     */
    public static final int DEFAULT_GCM_WAKE_JOB_INTERVAL = 5 * 60;
    /**
     * Stays -1 until fromAppSetting receives a non-null refresh token interval from the server.
     */
    public static final int DEFAULT_REFRESH_TOKEN_JOB_INTERVAL = -1;
    /**
     * TimeUnit converts 30 minutes to 1800 seconds. This value also serves as the default for
     * mDefaultLocalPullInterval.
     */
    public static final long DEFAULT_NEXT_LOCAL_PULL_DURATION = TimeUnit.MINUTES.toSeconds(30);
    public static final long DEFAULT_RETRY_INTERVAL = TimeUnit.MINUTES.toSeconds(30);
    /**
     * 12 hours = 43200 seconds. The two alarm values below work out to 14400 and 43200 seconds.
     */
    public static final long DEFAULT_APP_ACTIVE_EVENT_INTERVAL = TimeUnit.HOURS.toSeconds(12);
    public static final long DEFAULT_ALARM_WAKE_UP_INTERVAL = TimeUnit.HOURS.toSeconds(4);
    public static final long DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL =
            TimeUnit.HOURS.toSeconds(12);
    /**
     * 1 hour = 3600 seconds. This is the default for mSyncWakeInterval.
     */
    public static final long DEFAULT_SYNC_WAKE_UP_INTERVAL = TimeUnit.HOURS.toSeconds(1);

    // Created after the defaults above, since the preference fields read them
    private static JobModel sInstance = new JobModel();

    @Override
    protected String getPrefName() {
        // Preference store name. Changing it would point the model at a different, empty store.
        return "Jobs";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int version) {

    }

    /**
     * When true, the clean delay getters return 5–10 seconds instead of 30–60.
     */
    public MultiProcessSharedPrefModel.BooleanPreference mCleanCacheInShortDelay =
            new BooleanPreference("clean_cache_in_short_delay", false);

    /**
     * First wake time and wake count, written together by both saveWakeUpParams overloads.
     */
    public MultiProcessSharedPrefModel.LongPreference mFirstWakeTime =
            new LongPreference("first_wake_time", 0L);
    public MultiProcessSharedPrefModel.IntPreference mWakeTimes =
            new IntPreference("wake_times", 0);

    public MultiProcessSharedPrefModel.LongPreference mFirstRouseTime =
            new LongPreference("first_rouse_time", 0L);

    /**
     * gcm heart beat job respect
     */
    public MultiProcessSharedPrefModel.IntPreference mGcmWakeJobIntervalSeconds =
            new IntPreference("gcm_wake_job_interval", DEFAULT_GCM_WAKE_JOB_INTERVAL);
    /**
     * Interval for the refresh token job, compared with the server value inside fromAppSetting.
     */
    public MultiProcessSharedPrefModel.IntPreference mRefreshTokenJobIntervalSeconds =
            new IntPreference("refresh_token_job_interval", DEFAULT_REFRESH_TOKEN_JOB_INTERVAL);
    /**
     * fromAppSetting sets this flag to true but never resets it. While it reads true, every call
     * to fromAppSetting schedules the heartbeat job again.
     */
    public MultiProcessSharedPrefModel.BooleanPreference mGcmWakeJobIntervalChanged =
            new BooleanPreference("gcm_wake_job_interval_changed", false);
    public MultiProcessSharedPrefModel.BooleanPreference mRefreshTokenJobIntervalChanged =
            new BooleanPreference("refresh_token_job_interval_changed", false);
    public MultiProcessSharedPrefModel.LongPreference mLastUploadTokenTime =
            new LongPreference("last_upload_token_time", 0L);

    /**
     * push pull notification respect
     */
    public MultiProcessSharedPrefModel.BooleanPreference mNotifyEnabled =
            new BooleanPreference("notify_enabled",
                    PushNotifyStatusController.getDefaultPushStatus());
    /**
     * Seconds until the next local pull. clearPullParams resets it to mDefaultLocalPullInterval.
     */
    public MultiProcessSharedPrefModel.LongPreference mNextLocalPullDuration =
            new LongPreference("next_local_pull_duration", DEFAULT_NEXT_LOCAL_PULL_DURATION);
    /**
     * Last local pull time. clearPullParams writes -1 here, not a timestamp.
     */
    public MultiProcessSharedPrefModel.LongPreference mLastLocalPullTime =
            new LongPreference("curr_local_pull_time", 0L);
    public MultiProcessSharedPrefModel.LongPreference mLastPushReceiveTime =
            new LongPreference("last_push_receive_time", 0L);
    public MultiProcessSharedPrefModel.LongPreference mLastLocalPushReceiveTime =
            new LongPreference("last_local_push_receive_time", 0L);
    public MultiProcessSharedPrefModel.IntPreference mEnableShowMessage =
            new IntPreference("local_push_enable_show", 1);
    /**
     * Written with System.currentTimeMillis() in clearPullParams, so it holds milliseconds while
     * the durations hold seconds.
     */
    public MultiProcessSharedPrefModel.LongPreference mFirstLastPushInitTime =
            new LongPreference("first_local_push_init_time", 0L);
    /**
     * Server-driven switch for local pull. A change raises mEnableLocalPullChanged and leads to a
     * reschedule.
     */
    public MultiProcessSharedPrefModel.BooleanPreference mEnableLocalPull =
            new BooleanPreference("enable_local_push", false);
    public MultiProcessSharedPrefModel.BooleanPreference mEnableLocalPullChanged =
            new BooleanPreference("enable_local_push_changed", false);
    public MultiProcessSharedPrefModel.LongPreference mDefaultLocalPullInterval =
            new LongPreference("default_local_push_interval", DEFAULT_NEXT_LOCAL_PULL_DURATION);
    public MultiProcessSharedPrefModel.LongPreference mDefaultRetryInterval =
            new LongPreference("default_retry_interval", DEFAULT_RETRY_INTERVAL);
    /**
     * The stored key is spelled as shown, so values already saved are found only under that exact
     * string.
     */
    public MultiProcessSharedPrefModel.BooleanPreference mDefaultLocalPullIntervalChanged =
            new BooleanPreference("default_local_push_interval_chaned", false);
    public MultiProcessSharedPrefModel.BooleanPreference mDefaultRetryIntervalChanged =
            new BooleanPreference("default_retry_interval_changed", false);

    /**
     * Defaults to 10 when nothing has been stored.
     */
    public MultiProcessSharedPrefModel.IntPreference mLocalPushDebugDivisor =
            new IntPreference("local_push_debug_divisor", 10);

    /**
     * app active events
     */
    public MultiProcessSharedPrefModel.LongPreference mLastActiveEventSendTime =
            new LongPreference("last_active_event_send_time", 0L);

    /**
     * gcm heart beat job events
     */
    public MultiProcessSharedPrefModel.IntPreference mGcmEventWakeTimes =
            new IntPreference("gcm_event_wake_times", 0);

    /**
     * alarm wake up events
     */
    public MultiProcessSharedPrefModel.IntPreference mAlarmEventWakeTimes =
            new IntPreference("alarm_event_wake_times", 0);

    /**
     * sync adapter wake up events
     */
    public MultiProcessSharedPrefModel.IntPreference mSyncEventWakeTimes =
            new IntPreference("sync_event_wake_times", 0);

    /**
     * user's last active time
     */
    public MultiProcessSharedPrefModel.LongPreference mLastAppActiveTime =
            new LongPreference("last_app_active_time", 0L);

    /**
     * sync adapter heart beat
     */
    public MultiProcessSharedPrefModel.IntPreference mSyncAdapterWakeTimes =
            new IntPreference("sync_adapter_wake_times", 0);
    public MultiProcessSharedPrefModel.LongPreference mSyncAdapterFirstWakeTime =
            new LongPreference("sync_adapter_first_wake_times", 0L);
    public MultiProcessSharedPrefModel.LongPreference mSyncWakeInterval =
            new LongPreference("sync_wake_interval", DEFAULT_SYNC_WAKE_UP_INTERVAL);

    /**
     * alarm wake up jobs
     */
    public MultiProcessSharedPrefModel.IntPreference mAlarmWakeTimes =
            new IntPreference("gcm_wake_times", 0);
    /**
     * The alarm wake counter above is stored under "gcm_wake_times" even though its field is named
     * for alarms. saveAlarmWakeUpParams writes it together with this time.
     */
    public MultiProcessSharedPrefModel.LongPreference mAlarmFirstWakeTime =
            new LongPreference("alarm_first_wake_time", 0L);
    public MultiProcessSharedPrefModel.BooleanPreference mAlarmRepeatedSeted =
            new BooleanPreference("alarm_repeated_seted", false);

    /**
     * sInstance is assigned when the class initializes, so every caller gets the same object.
     */
    public static JobModel getInstance() {
        return sInstance;
    }

    /**
     * Both values go into a single BulkEdit rather than two separate sets.
     */
    public void saveWakeUpParams(final long firstWakeTime, final int wakeTimes) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit e) {
                mFirstWakeTime.set(firstWakeTime, e);
                mWakeTimes.set(wakeTimes, e);
            }
        });
    }

    /**
     * Same as the two-argument overload, plus the GCM event wake count in the same bulk edit.
     */
    public void saveWakeUpParams(final long firstWakeTime, final int wakeTimes,
            final int gcmWakeUpTimes) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit e) {
                mFirstWakeTime.set(firstWakeTime, e);
                mWakeTimes.set(wakeTimes, e);
                mGcmEventWakeTimes.set(gcmWakeUpTimes, e);
            }
        });
    }

    /**
     * Each server field is applied only if it is non-null and differs from the stored value. For
     * example, a gcmWakeJobInterval of 600 against a stored 300 stores 600 and raises the changed
     * flag. A value of 300, or null, leaves both untouched. Any Throwable, including a
     * NullPointerException from a null setting, goes to CrashReporter instead of propagating.
     */
    public void fromAppSetting(final AppConfig setting) {
        try {
            bulk(new BulkAction() {
                @Override
                public void run(BulkEdit e) {
                    // equals compares the boxed server value against the boxed result of get(). An
                    // Integer field therefore matches only an Integer stored value.
                    if (null != setting.gcmWakeJobInterval
                            && !setting.gcmWakeJobInterval.equals(mGcmWakeJobIntervalSeconds.get())) {
                        mGcmWakeJobIntervalSeconds.set(setting.gcmWakeJobInterval, e);
                        mGcmWakeJobIntervalChanged.set(true, e);
                        Logger.debug(TAG, "mGcmWakeJobInterval changed true");
                    }

                    if (null != setting.refreshTokenJobInterval
                            && !setting.refreshTokenJobInterval
                            .equals(mRefreshTokenJobIntervalSeconds.get())) {
                        mRefreshTokenJobIntervalSeconds.set(setting.refreshTokenJobInterval, e);
                        mRefreshTokenJobIntervalChanged.set(true, e);
                        Logger.debug(TAG, "mRefreshTokenJobInterval changed true");
                    }

                    if (null != setting.enableLocalPush
                            && !setting.enableLocalPush.equals(mEnableLocalPull.get())) {
                        mEnableLocalPull.set(setting.enableLocalPush, e);
                        mEnableLocalPullChanged.set(true, e);
                        Logger.debug(TEST_TAG, "mEnableLocalPull changed " + setting.enableLocalPush);
                    }

                    if (null != setting.defaultLocalPushInterval
                            && !setting.defaultLocalPushInterval
                            .equals(mDefaultLocalPullInterval.get())) {
                        mDefaultLocalPullInterval.set(setting.defaultLocalPushInterval, e);
                        mDefaultLocalPullIntervalChanged.set(true, e);
                        Logger.debug(TEST_TAG, "mDefaultLocalPullInterval changed "
                                + setting.defaultLocalPushInterval);
                    }

                    if (null != setting.defaultLocalPushRetryInterval
                            && !setting.defaultLocalPushRetryInterval
                            .equals(mDefaultRetryInterval.get())) {
                        mDefaultRetryInterval.set(setting.defaultLocalPushRetryInterval, e);
                        mDefaultRetryIntervalChanged.set(true, e);
                        Logger.debug(TEST_TAG, "mDefaultRetryInterval changed " +
                                setting.defaultLocalPushRetryInterval);
                    }

                    Logger.debug(TAG, "saveJobIntervals, gcmWakeJobInterval-->"
                            + setting.gcmWakeJobInterval + ", refreshTokenJobInterval-->"
                            + setting.refreshTokenJobInterval);
                }
            });

            // The flags are read only after bulk returns, so they reflect the writes made inside
            // the BulkAction.
            if (mGcmWakeJobIntervalChanged.get()) {
                JobManager.getInstance().scheduleGcmHeartBeatJob();
            }

            if (mRefreshTokenJobIntervalChanged.get()) {
                JobManager.getInstance().scheduleRefreshTokenJob();
            }

            // clearPullParams runs before scheduleLocalPullTask. This way the task starts from the
            // new default interval and a last pull time of -1.
            if (mEnableLocalPullChanged.get() || mDefaultLocalPullIntervalChanged.get()) {
                clearPullParams();
                JobManager.getInstance().scheduleLocalPullTask();
            }

            // A retry interval change alone does not reschedule the pull task, but it still sends
            // the status event.
            if (mEnableLocalPullChanged.get() || mDefaultLocalPullIntervalChanged.get()
                    || mDefaultRetryIntervalChanged.get()) {
                LocalPullTask.sendStatusEvent();
            }

            // Only the three local-pull flags are reset here, each with a plain set outside the
            // bulk edit. The reset comes after both uses above have read them.
            if (mEnableLocalPullChanged.get()) {
                mEnableLocalPullChanged.set(false);
            }

            if (mDefaultLocalPullIntervalChanged.get()) {
                mDefaultLocalPullIntervalChanged.set(false);
            }

            if (mDefaultRetryIntervalChanged.get()) {
                mDefaultRetryIntervalChanged.set(false);
            }
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    public boolean isNotifyEnabled() {
        return mNotifyEnabled.get();
    }

    public void setNotifyEnable(boolean enable) {
        mNotifyEnabled.set(enable);
    }

    /**
     * @return delay in seconds
     */
    public int getMinAutoCleanDelaySeconds() {
        // Returns 5 when mCleanCacheInShortDelay is true and 30 otherwise.
        return mCleanCacheInShortDelay.get() ? SHORT_CLEAN_MIN_DELAY : DEFAULT_CLEAN_MIN_DELAY;
    }

    /**
     * @return delay in seconds
     */
    public int getMaxAutoCleanDelaySeconds() {
        // Returns 10 when the short-delay flag is true and 60 otherwise.
        return mCleanCacheInShortDelay.get() ? SHORT_CLEAN_MAX_DELAY : DEFAULT_CLEAN_MAX_DELAY;
    }

    /**
     * 清空最近发送时间及发送次数记录
     **/
    public void clearActiveEventParams(final long sendTime) {
        // Zeroes the GCM, alarm and sync event counters in one bulk edit. It stores sendTime as
        // the last active event time rather than clearing it.
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit e) {
                mGcmEventWakeTimes.set(0, e);
                mAlarmEventWakeTimes.set(0, e);
                mSyncEventWakeTimes.set(0, e);
                mLastActiveEventSendTime.set(sendTime, e);
            }
        });
    }

    /**
     * Records the alarm first wake time, the alarm wake count and the alarm event count together.
     */
    public void saveAlarmWakeUpParams(final long time, final int alarmWakeUpTimes,
            final int alarmWakeUpEventTimes) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit e) {
                mAlarmFirstWakeTime.set(time, e);
                mAlarmWakeTimes.set(alarmWakeUpTimes, e);
                mAlarmEventWakeTimes.set(alarmWakeUpEventTimes, e);
            }
        });
    }

    /**
     * Records the sync adapter first wake time, wake count and event count together.
     */
    public void saveSyncWakeUpParams(final long time, final int syncWakeUpTimes,
            final int syncWakeUpEventTimes) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit e) {
                mSyncAdapterFirstWakeTime.set(time, e);
                mSyncAdapterWakeTimes.set(syncWakeUpTimes, e);
                mSyncEventWakeTimes.set(syncWakeUpEventTimes, e);
            }
        });
    }

    /**
     * Writes the next pull duration and the last pull time in one bulk edit.
     */
    public void setLocalPullParams(final long nextDuration, final long lastLocalPullTime) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit e) {
                mNextLocalPullDuration.set(nextDuration, e);
                mLastLocalPullTime.set(lastLocalPullTime, e);
            }
        });
    }

    public void clearPullParams() {
        // Resets the pull cycle: the next duration becomes the current default interval (1800
        // seconds unless the server changed it), and the last pull time becomes -1. The init time
        // below is a separate write made after this bulk edit.
        setLocalPullParams(mDefaultLocalPullInterval.get(), -1);
        mFirstLastPushInitTime.set(System.currentTimeMillis());
    }
}
