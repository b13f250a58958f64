/*
 * Reports an app activation event once. The first call in a process builds the event on an IO
 * thread, and the result is delivered on the main thread and passed to EventReporter. A
 * SharedPreferences flag keeps later processes from building the event again once the flag is
 * written. A static flag stops repeat work within the current process. If the channel name comes
 * back empty, the stream ends in an error, which clears the static flag.
 */
package com.ss.android.application.app.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.IntentHelper;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.usergrowth.UserGrowthHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AppActivationReporter {

    /**
     * In-process guard. It is set before the async work starts and cleared only in the error
     * callback.
     */
    private static boolean sReported;

    public static void reportAppActive(Context context) {
        if (sReported) {
            return;
        }
        sReported = true;
        final Context appContext = context.getApplicationContext();


        Observable.create(new Observable.OnSubscribe<AppEvents.AppFirstActive>() {
            @Override
            public void call(Subscriber<? super AppEvents.AppFirstActive> subscriber) {
                subscriber.onStart();

                SharedPreferences sp = appContext.getSharedPreferences("app_active", Context.MODE_PRIVATE);
                // The flag is already stored from an earlier run, so the stream emits null. onNext
                // still runs, but reportActive skips the null event.
                if (sp.getBoolean("app_active_reported", false)) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                String channel = getChannel(appContext);
                // An empty or null channel fails the stream before the preference flag is written,
                // so the next attempt starts from scratch.
                if (TextUtils.isEmpty(channel)) {
                    subscriber.onError(new RuntimeException("get channel error"));
                    return;
                }

                AppEvents.AppFirstActive event = new AppEvents.AppFirstActive();
                event.channel = channel;
                event.androidId = IntentHelper.getAndroidId(appContext);
                event.googleAdId = AppLog.getGoogleAdId();

                // commit writes the flag synchronously before the event is emitted. By the time
                // the main thread hands the event to EventReporter, it is already marked as
                // reported.
                sp.edit().putBoolean("app_active_reported", true).commit();

                subscriber.onNext(event);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AppEvents.AppFirstActive>() {
            @Override
            public void onCompleted() {
            }


            @Override
            public void onError(Throwable e) {
                // Allow a later call to retry
                sReported = false;
            }

            @Override
            public void onNext(AppEvents.AppFirstActive event) {
                reportActive(event);
            }

            public void reportActive(AppEvents.AppFirstActive event) {
                // A null event means the preference flag was already set, so nothing is sent.
                if (event != null) {
                    EventReporter.reportEvent(event);
                }
            }
        });

    }

    private static String getChannel(Context context) {
        // Channel mode 0 is set on the helper before every lookup.
        UserGrowthHelper.setChannelMode(0);

        return UserGrowthHelper.getChannelName(context);
    }
}
