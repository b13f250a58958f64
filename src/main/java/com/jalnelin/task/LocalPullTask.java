/*
 * Polls a server for a locally pulled push message and reschedules itself in a loop. execute skips
 * the request when another pull is in flight or the next pull is not yet due (getInterval > 0); in
 * those cases it asks JobManager to schedule a later run. Otherwise it gathers last-activity and
 * last-receive timestamps from shared preferences and JobModel, sends them in seconds, and parses
 * the JSON reply on the network scheduler. On the main thread a message is handed to
 * MessageHandler when showing is enabled. Both success and failure clear the shared isTaskRunning
 * flag, report a request event and schedule the next pull. Subclasses receive onNext, onError and
 * onCompleted callbacks.
 */
package com.jalnelin.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.job.JobManager;
import com.jalnelin.job.JobModel;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.stats.NotifyStatEvents;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Subclasses supply the three callbacks; immediateLocalPush uses an anonymous subclass whose
 * callbacks do nothing.
 */
public abstract class LocalPullTask {

    private static final String MY_TEST = "MY_TEST";

    /**
     * Error categories reported by sendRequestEvent: a general failure, a bad server reply
     * (LocalPushException), or a JSON parse failure.
     */
    private static final String ERROR_API_POST = "api_post_error";
    private static final String ERROR_API_RESULT = "api_result_error";
    private static final String ERROR_OTHERS = "other_error";

    /**
     * JSON field names in the request parameters and the server reply; "message" is read from both
     * the top-level object and the data object.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_RETRY_TIMES = "retry_times";
    private static final String KEY_NEXT_SCHEDULE_DURATION = "next_schedule_duration";
    private static final String KEY_ENABLE_SHOW = "enable_show";
    private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";
    private static final String KEY_LAST_PUSH_RECEIVE_TIME = "last_push_receive_time";
    private static final String KEY_LAST_PULL_TIME = "last_pull_time";
    private static final String KEY_LAST_LOCAL_PUSH_RECEIVE_TIME = "last_local_push_receive_time";
    private static final String KEY_LOCAL_CURRENT_TIME = "current_time";
    private static final String KEY_CLIENT_TIME = "client_time";
    private static final String KEY_SERVER_TIME = "server_time";
    private static final String KEY_PAYLOAD_TYPE = "payload_type";
    private static final String KEY_DATA = "data";

    /**
     * Process-wide guard against overlapping pulls. It is set before the request starts and
     * cleared only in the subscriber's onCompleted or onError, so a run that ends neither way
     * leaves later runs skipped.
     */
    public static volatile boolean isTaskRunning = false;

    /**
     * Runs one pull cycle if local push is enabled and due. A null context or disabled local push
     * returns without calling any callback or scheduling anything.
     */
    public void execute(final Context context) {

        if (context == null) {
            return;
        }

        if (!isEnableToLocalPush()) {
            return;
        }

        // A pull already in flight will reschedule itself when it finishes, so this call just
        // reports completion.
        if (isTaskRunning) {
            onCompleted();
            return;
        }

        // A positive interval means the next pull is still in the future; the job is rescheduled
        // for then instead of polling early.
        if (getInterval() > 0) {
            JobManager.getInstance().scheduleLocalPullTask();
            onCompleted();
            return;
        }

        isTaskRunning = true;
        Observable.create(new Observable.OnSubscribe<LocalPushMessage>() {
            @Override
            public void call(final Subscriber<? super LocalPushMessage> subscriber) {
                try {
                    long lastActiveTime, lastPushReceiveTime;
                    long lastPullTime, lastLocalPushReceiveTime, clientTime;

                    Map<String, Object> params = new HashMap<>();

                    JobModel model = JobModel.getInstance();
                    // The last active time is the later of the stored active and enter-foreground
                    // timestamps; missing values default to 0.
                    SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences(ForegroundTracker.prefsName, Context.MODE_PRIVATE);
                    long lastActiveTimestamp = prefs.getLong(ForegroundTracker.keyActiveTime, 0L);
                    long lastForegroundTimestamp = prefs.getLong(ForegroundTracker.keyEnterForegroundTime, 0L);
                    if (lastForegroundTimestamp < lastActiveTimestamp) {
                        lastForegroundTimestamp = lastActiveTimestamp;
                    }
                    long lastPushReceiveTimestamp = model.mLastPushReceiveTime.get();
                    long lastLocalPullTimestamp = model.mLastLocalPullTime.get();
                    long lastLocalPushReceiveTimestamp = model.mLastLocalPushReceiveTime.get();

                    // All timestamps are sent to the server in whole seconds, truncating
                    // milliseconds.
                    lastActiveTime = TimeUnit.MILLISECONDS.toSeconds(lastForegroundTimestamp);
                    lastPushReceiveTime = TimeUnit.MILLISECONDS.toSeconds(lastPushReceiveTimestamp);
                    lastPullTime = TimeUnit.MILLISECONDS.toSeconds(lastLocalPullTimestamp);
                    lastLocalPushReceiveTime = TimeUnit.MILLISECONDS.toSeconds(lastLocalPushReceiveTimestamp);
                    clientTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                    params.put(KEY_LAST_ACTIVE_TIME, lastActiveTime);
                    params.put(KEY_LAST_PUSH_RECEIVE_TIME, lastPushReceiveTime);
                    params.put(KEY_LAST_PULL_TIME, lastPullTime);
                    params.put(KEY_LAST_LOCAL_PUSH_RECEIVE_TIME, lastLocalPushReceiveTime);
                    params.put(KEY_CLIENT_TIME, clientTime);

                    // On the GP flavor with the local-time test setting on, the device clock is
                    // also sent as current_time.
                    if (StatisticFlags.isGpFlavor()
                            && SettingsManager.getInstance().getTestLocalPushEnableLocalTime()) {
                        params.put(KEY_LOCAL_CURRENT_TIME, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                    }

                    // The pull time is recorded before the request, so a failed request still
                    // counts as a pull for getInterval.
                    model.mLastLocalPullTime.set(System.currentTimeMillis());

                    // 发请求
                    String result = com.ss.android.application.article.feed.ArticleApiClient.getInstance().getLocalPullMessage(params);

                    // This default is only a placeholder; the value actually stored comes from the
                    // reply, or from the retry interval when the request fails.
                    long nextDuration = JobModel.DEFAULT_NEXT_LOCAL_PULL_DURATION;
                    LocalPushMessage message = new LocalPushMessage();
                    // Empty bodies, an "error" message and a missing data object each throw
                    // LocalPushException, which sendRequestEvent reports as api_result_error.
                    if (TextUtils.isEmpty(result)) {
                        throw new LocalPushException("Empty Response");
                    }

                    JSONObject base = new JSONObject(result);
                    String resultString = base.optString(KEY_MESSAGE);
                    if ("error".equals(resultString)) {
                        throw new LocalPushException("Error Response");
                    }

                    JSONObject data = base.optJSONObject(KEY_DATA);
                    if (data == null) {
                        throw new LocalPushException("Empty Data");
                    }

                    final String messageString = data.optString(KEY_MESSAGE);
                    int retryTimes = data.optInt(KEY_RETRY_TIMES);
                    try {
                        // When the reply has no next_schedule_duration, the default pull interval
                        // is used. The value is in seconds, as getInterval converts it with
                        // SECONDS.toMillis.
                        nextDuration = data.optLong(KEY_NEXT_SCHEDULE_DURATION, model.mDefaultLocalPullInterval.get());
                        // Showing is enabled unless the server sends enable_show; the value is
                        // also stored in JobModel for other readers.
                        int enableShow = data.optInt(KEY_ENABLE_SHOW, 1);
                        int serverTime = base.optInt(KEY_SERVER_TIME, 0);
                        String payloadType = data.optString(KEY_PAYLOAD_TYPE);
                        model.mEnableShowMessage.set(enableShow);

                        message.message = messageString;
                        message.retryTimes = retryTimes;
                        message.nextInterval = nextDuration;
                        message.enableShow = enableShow;
                        message.lastActiveTime = lastActiveTime;
                        message.lastPushReceiveTime = lastPushReceiveTime;
                        message.lastPullTime = lastPullTime;
                        message.lastLocalPushReceiveTime = lastLocalPushReceiveTime;
                        message.clientTime = clientTime;
                        message.serverTime = serverTime;
                        message.payloadType = payloadType;

                        // The badge count sits under message.extra.badge. A message that is not
                        // JSON, or has no extra object, throws here and is ignored, leaving
                        // badgeNumber at 0; a present extra without badge gives -1.
                        try {
                            JSONObject messageObject = new JSONObject(messageString);
                            JSONObject extra = messageObject.optJSONObject("extra");
                            message.badgeNumber = extra.optInt("badge", -1);
                        } catch (Exception exception1) {
                            // ignore
                        }

                        // 记录下一次拉取间隔
                        model.mNextLocalPullDuration.set(nextDuration);
                        Logger.debug(MY_TEST, "LocalPullTask nextDuration == " + nextDuration);
                    } catch (Exception e) {
                        // Returning after onError keeps onNext and onCompleted from being called
                        // for a failed parse.
                        subscriber.onError(e);
                        return;
                    }

                    subscriber.onNext(message);
                    subscriber.onCompleted();

                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(ThreadPools.networkScheduler())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LocalPushMessage>() {
            // Completion clears the running flag and schedules the next pull; by then getInterval
            // reflects the newly stored next duration.
            @Override
            public void onCompleted() {
                try {
                    LocalPullTask.this.onCompleted();
                    LocalPullTask.isTaskRunning = false;
                    // 继续下一次拉取
                    JobManager.getInstance().scheduleLocalPullTask();
                } catch (Throwable throwable) {
                    // ignore
                }
            }

            @Override
            public void onError(Throwable e) {
                LocalPullTask.this.onError(e);
                Logger.e(MY_TEST, "LocalPullTask onError == " + e.getMessage());
                // After a failure, JobModel is given the retry interval and the current time, so
                // the next pull happens after the retry delay rather than the normal interval.
                try {
                    JobModel model = JobModel.getInstance();
                    long retryInterval = model.mDefaultRetryInterval.get();
                    long now = System.currentTimeMillis();
                    model.setLocalPullParams(retryInterval, now);

                    // The failure is reported with no message, so the event falls back to the
                    // stored next pull duration.
                    sendRequestEvent(null, false, e);
                    LocalPullTask.isTaskRunning = false;
                    // 继续下一次拉取
                    JobManager.getInstance().scheduleLocalPullTask();
                } catch (Throwable throwable) {
                    CrashReporter.logException(throwable);
                }
            }

            @Override
            public void onNext(LocalPushMessage message) {
                // The request event below is reported for every non-null result, even when the
                // message text is empty.
                if (message == null) {
                    return;
                }

                final String messageString = message.message;
                if (!TextUtils.isEmpty(messageString)) {
                    // 转化，分发
                    try {
                        JobModel model = JobModel.getInstance();
                        model.mLastLocalPushReceiveTime.set(System.currentTimeMillis());
                        // The message is recorded as received in all cases, but only dispatched
                        // for display when enable_show is positive.
                        if (message.enableShow > 0) {
                            MessageHandler.handleMessage(context, 1, messageString, 5, NotifyUtils.localPullMessage());
                        }
                        // Subclasses receive the raw message string whether or not it was
                        // displayed.
                        LocalPullTask.this.onNext(messageString);
                    } catch (Exception throwable) {
                        CrashReporter.logException(throwable);
                    }
                }

                sendRequestEvent(message, true, null);
            }
        });
    }

    /**
     * Called on the main thread with each non-empty message string from the server.
     */
    public abstract void onNext(String messageString);

    /**
     * Called on the main thread when the request or parsing fails.
     */
    public abstract void onError(Throwable e);

    /**
     * Called when a cycle ends normally, and also synchronously when execute skips the pull
     * because one is running or not yet due.
     */
    public abstract void onCompleted();

    /**
     * Returns the milliseconds left until the next pull is due; zero or negative means it is due
     * now. The first call ever records the current time as the push-init time.
     */
    public static long getInterval() {
        final JobModel model = new JobModel();

        final long lastLocalPullTimestamp = model.mLastLocalPullTime.get();
        final long lastNextPullDuration = model.mNextLocalPullDuration.get();
        long lastPushInitTimestamp = model.mFirstLastPushInitTime.get();
        if (lastPushInitTimestamp <= 0) {
            lastPushInitTimestamp = System.currentTimeMillis();
            model.mFirstLastPushInitTime.set(lastPushInitTimestamp);
        }

        long time = System.currentTimeMillis();
        long pullInterval;
        // Before any pull, the wait is the default interval minus time since push init. For
        // example, a 3600 s default and init 600 s ago leave 3 000 000 ms.
        if (lastLocalPullTimestamp <= 0) {
            pullInterval = TimeUnit.SECONDS.toMillis(model.mDefaultLocalPullInterval.get());
            pullInterval -= time - lastPushInitTimestamp;
        } else {
            // After a pull, the wait is the server-given duration minus time since that pull. For
            // example, a 1800 s duration and a pull 2000 s ago gives -200 000 ms, so the pull is
            // due.
            pullInterval = TimeUnit.SECONDS.toMillis(lastNextPullDuration) - (time - lastLocalPullTimestamp);
        }

        try {
            if (StatisticFlags.isGpFlavor()
                    && SettingsManager.getInstance().getTestLocalPushEnableLocalTime()) {
                // In the test-local-time mode, the wait is divided by a configured divisor to
                // shorten the cycle; any exception here leaves the interval unchanged.
                pullInterval /= JobModel.getInstance().mLocalPushDebugDivisor.get();
            }
        } catch (Exception throwable) {
            // ignore
        }

        Logger.debug(MY_TEST, "scheduleLocalPullTask interval == " + pullInterval);
        return pullInterval;
    }

    /**
     * The argument is not used; the result is just the current running flag.
     */
    public static boolean isAnotherIsRunning(long time) {
        return isTaskRunning;
    }

    /**
     * Starts a pull cycle without subclass callbacks. Any throwable while starting is logged
     * rather than propagated.
     */
    public static void immediateLocalPush(Context context) {
        try {
            Logger.info(MY_TEST, "JobSchedulerService tryLocalPullTask");
            new LocalPullTask() {

                @Override
                public void onNext(String messageString) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onCompleted() {

                }
            }.execute(context);

        } catch (Throwable throwable2) {
            CrashReporter.logException(throwable2);
        }
    }

    /**
     * Local push requires both the local-pull switch in JobModel and push notifications being
     * enabled for the app.
     */
    public static boolean isEnableToLocalPush() {
        JobModel model = JobModel.getInstance();
        return model.mEnableLocalPull.get() && PushNotifyStatusController.isPushEnable(BaseApplication.getInstance());
    }

    /**
     * Reports one request outcome. On failure the error type depends on the exception class, for
     * example a LocalPushException gives api_result_error and an IOException gives api_post_error.
     */
    public static void sendRequestEvent(LocalPushMessage message, boolean isSuccess, Throwable throwable) {
        try {
            NotifyStatEvents.LocalPushRequestEvent event = new NotifyStatEvents.LocalPushRequestEvent();
            String errorMessage = null;
            String errorType = null;

            if (!isSuccess && throwable != null) {
                errorType = ERROR_API_POST;
                errorMessage = throwable.getMessage();
                if (throwable instanceof LocalPushException)
                    errorType = ERROR_API_RESULT;
                if (throwable instanceof JSONException)
                    errorType = ERROR_OTHERS;
            }

            event.mErrorMessage = errorMessage;
            event.mErrorType = errorType;
            event.mIsSuccess = NotifyUtils.boolToInt(isSuccess);

            // A successful reply copies the parsed fields and the sent timestamps, all in seconds,
            // into the event.
            if (message != null) {
                event.mNextSchedultInterval = message.nextInterval;
                event.mEnableShow = message.enableShow;
                event.mPayloadType = message.payloadType;
                event.mBadgeNumber = message.badgeNumber;

                event.mLastActiveTime = message.lastActiveTime;
                event.mLastPushReceiveTime = message.lastPushReceiveTime;
                event.mLastLocalPushReceiveTime = message.lastLocalPushReceiveTime;
                event.mLastPullTime = message.lastPullTime;
                event.mClientTime = message.clientTime;
                event.mServerTime = message.serverTime;
            } else {
                // 没成功也得记录下一次时间
                event.mNextSchedultInterval = JobModel.getInstance().mNextLocalPullDuration.get();
            }

            EventReporter.reportEvent(event);
        } catch (Throwable throwable1) {
            CrashReporter.logException(throwable1);
        }
    }

    /**
     * Reports the current local-pull configuration: the enable flag, the first interval and the
     * retry interval.
     */
    public static void sendStatusEvent() {
        try {

            JobModel model = JobModel.getInstance();

            NotifyStatEvents.LocalPushStatusEvent event = new NotifyStatEvents.LocalPushStatusEvent();
            event.mEnable = NotifyUtils.boolToInt(model.mEnableLocalPull.get());
            event.mFirstInterval = model.mDefaultLocalPullInterval.get();
            event.mRetryInterval = model.mDefaultRetryInterval.get();
            EventReporter.reportEvent(event);

        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    /**
     * Parsed server reply together with the timestamps sent in the request, carried from the
     * network thread to the main thread and into the request event.
     */
    static class LocalPushMessage {

        public int retryTimes;
        public long nextInterval;
        public String message;
        public int enableShow;

        public int badgeNumber;
        public String payloadType;
        public long clientTime;
        public long serverTime;
        public long lastActiveTime;
        public long lastPushReceiveTime;
        public long lastLocalPushReceiveTime;
        public long lastPullTime;
    }

    /**
     * Marks a reply that arrived but was empty, flagged as an error, or had no data, so it can be
     * reported separately from transport failures.
     */
    static class LocalPushException extends Exception {
        public LocalPushException(String msg) {
            super(msg);
        }
    }
}
