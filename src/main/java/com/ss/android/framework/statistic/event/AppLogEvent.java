/*
 * Wraps an RxJava stream of JSONObject that callers get through getObservable. map derives a new
 * wrapper whose stream applies a transform, and leaves this wrapper unchanged.
 */
package com.ss.android.framework.statistic.event;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * 包装一个Observable<JSONObject>，通过getObservable()对外返回。
 * 支持map变换。
 */

public class AppLogEvent {
    /**
     * Transient, so Gson, which skips transient fields by default, and Java serialization both
     * leave the stream out when the event object is serialized.
     */
    protected transient Observable<JSONObject> mCurrentJson;

    public Observable<JSONObject> getObservable() {
        return mCurrentJson;
    }

    public AppLogEvent() {
        mCurrentJson = EventReporter.toJsonObservable(this);
    }

    public AppLogEvent(Observable<JSONObject> jsonObservable) {
        if (jsonObservable != null) {
            mCurrentJson = jsonObservable;
        } else {
            mCurrentJson = EventReporter.toJsonObservable(this);
        }
    }

    /**
     * The result is a plain AppLogEvent, so on it subclass overrides are lost and getAppLogChannel
     * and triggerEventReport return 0 and false.
     */
    public AppLogEvent map(final Func1<JSONObject, JSONObject> transform) {
        return new AppLogEvent(mCurrentJson.map(transform));
    }

    public int getAppLogChannel() {
        return 0;
    }

    public boolean triggerEventReport() {
        return false;
    }
}
