/*
 * Samples API requests into the event log. reportSample moves the work onto the log scheduler,
 * where matchSampleRule picks a configured URL rule for the request. The record's own isSuccess
 * then chooses a log or a failure event, and the record's JSON is merged into that event before it
 * is reported. The singleton registers itself as the NetworkServiceHelper listener when it is
 * first created.
 */
package com.ss.android.framework.statistic;

import com.ss.android.common.applog.AppLog;
import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.imagecache.HttpRequestInfo;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 *  Singleton class to report api sample to log server
 */
public class ApiSampleReporter implements NetworkServiceHelper.NetworkCallback {
    /**
     * Volatile, so the double-checked locking in getInstance hands out a fully built instance.
     */
    public volatile static ApiSampleReporter instance;

    /**
     * Only a type argument for the Observable below; no value of it is ever emitted.
     */
    static class SampleResult {

    }

    public static ApiSampleReporter getInstance() {
        if (instance == null) {
            synchronized (ApiSampleReporter.class) {
                if (instance == null) {
                    instance = new ApiSampleReporter();
                }
            }
        }
        return instance;
    }

    private ApiSampleReporter() {
        NetworkServiceHelper.setListener(this);
    }

    public AppLog.UrlRule matchSampleRule(String api, boolean isSuccess, String url) {
        List<AppLog.UrlRule> sampleRules = AppLogManager.getUrlRules();
        if (sampleRules != null && !sampleRules.isEmpty()) {
            if (!StringUtils.isEmpty(api)) {
                for (AppLog.UrlRule rule : sampleRules) {
                    if (api.equals(rule.mEndPoint)) {
                        // The ratio follows transport success, but reportSample picks the event
                        // kind by isSuccess. For ApiRequestRecord, a request that succeeded with a
                        // body that is not an API success is therefore drawn at the success ratio
                        // and reported as a failure event.
                        double sampleRatio = isSuccess ? rule.mLogSampleRatio : rule.mFailureSampleRatio;
                        double ranIndex = new Random().nextInt(1000);
                        Pattern p = Pattern.compile(rule.mUrlPattern);
                        Matcher matcher = p.matcher(url);
                        // The draw is 0 to 999, so a ratio of 0.05 passes when the draw is below
                        // 50, about one request in twenty; the always-send setting skips the draw.
                        if (SettingsManager.getInstance().getAlwaysSendHttpSample()
                                || ranIndex < sampleRatio * 1000) {
                            // A rule whose endpoint matches but whose draw or URL pattern fails
                            // does not end the search; later rules with the same endpoint get
                            // their own draw.
                            if (matcher.find()) {
                                return rule;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void reportSample(Context context, HttpRequestInfo info) {
        if (info == null) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<SampleResult>() {
            @Override
            public void call(Subscriber<? super SampleResult> subscriber) {
                AppLog.UrlRule rule = matchSampleRule(info.endpoint, info.succeeded, info.url);
                if (rule != null) {
                    StatEventParams.HttpBaseEvent eventParams;
                    if (info.isSuccess()) {
                        eventParams = new StatEventParams.HttpLogEvent();
                    } else {
                        eventParams = new StatEventParams.HttpFailureEvent();
                    }
                    JSONObject record = info.toJson();
                    if (record != null) {
                        eventParams.combineJsonObjectV3(record);
                        EventReporter.reportEvent(eventParams);
                    }
                } else {
                    Logger.d("APISample", info.endpoint + " Sample Miss");
                }
                // Completes without any onNext; an exception thrown while matching or building the
                // event reaches the empty onError below and is dropped.
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.logScheduler()).observeOn(ThreadPools.logScheduler()).subscribe(new Subscriber<SampleResult>() {
            @Override
            public void onNext(SampleResult r) {
                // do nothing
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
