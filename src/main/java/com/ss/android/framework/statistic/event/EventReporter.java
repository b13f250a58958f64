/*
 * Sends events to the listener held by EventModuleHelper. reportEvent first passes V3 events
 * through TagFilter, then reads the category, tag, trigger flag and channel from the event and
 * subscribes to its JSON observable. Every object the observable emits is handed to logEvent with
 * a timestamp taken once, before subscribing. The class also offers two helpers: one turns an
 * event into a JSON observable with Gson, and one folds parent parameters into an event's JSON
 * under View or Source prefixes.
 */
package com.ss.android.framework.statistic.event;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.event.EventModuleHelper;
import com.ss.android.framework.statistic.monitor.TagFilter;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.functions.Func2;

public class EventReporter {

    public static final String TAG = "c";

    /**
     * 上报事件
     *
     */
    public static void reportEvent(AbstractEvent event) {
        // Filtering runs before getObservable is read, so anything TagFilter changes on the event
        // is in place before its JSON stream is taken.
        if (event instanceof BaseV3Event) {
            TagFilter.filterEvent((BaseV3Event) event);
        }
        reportObservable(
                event.provideCategory(),
                event.getTagName(),
                event.getObservable(),
                System.currentTimeMillis(),
                event.triggerEventReport(),
                event.getAppLogChannel());
    }

    public static void reportTestEvent(Context context) {
        reportEvent(new TestEvent());
    }

    public static class TestEvent extends LegacyEvent {
        @SerializedName("TestField")
        public String testField = "test1111";

        @Override
        public String getTagName() {
            return "TestEvent";
        }

    }

    public static void reportFakeEvent() {
        reportEvent(new FakeEvent());
    }

    /**
     * Relies on AbstractEvent.toV3, so converting it throws in debug builds and returns the
     * placeholder otherwise.
     */
    public static class FakeEvent extends AbstractEvent {

        @Override
        public String getTagName() {
            return "fake_event";
        }
    }

    /**
     * A null observable reports nothing. Subscribing without a scheduler means saveEvent runs on
     * whichever thread the observable emits on. An observable that emits twice logs twice with the
     * same timestamp, and an error is only written to the debug log.
     */
    private static void reportObservable(String category, final String tagName, Observable<JSONObject> future, final long timestamp, final boolean triggerEventReport, final int channel) {
        if (future == null) {
            return;
        }
        future
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        Logger.d(TAG, "onCompleted: " + this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.d(TAG, "onError: ", throwable);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        logResult(jsonObject);
                    }

                    void logResult(JSONObject jsonObject) {
                        saveEvent(category, tagName, jsonObject, timestamp, triggerEventReport, channel);
                    }
                });
    }

    private static void saveEvent(String category, String tagName, JSONObject jsonObject, long timestamp, boolean triggerEventReport, int channel) {
        EventModuleHelper.getInstance().getEventListener().logEvent(category, tagName, jsonObject, timestamp, triggerEventReport, channel);
    }

    /**
     * 将Observable<JSONObject>的数据取出合并到View Source Event Params
     */
    public static Observable<JSONObject> mergeParams(Observable<JSONObject> first, final Observable<JSONObject> parent, final boolean isViewParam) {
        // With no parent, first is returned untouched. Otherwise reduce folds every object of
        // first and then of parent pairwise, writing into the accumulated object in place. With
        // one object from each, call runs once on (first, parent).
        if (parent == null) {
            return first;
        }
        return first
                .concatWith(parent)
                .reduce(new Func2<JSONObject, JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject first, JSONObject parent) {
                        Logger.d("RxJavaHang", "mergeArticleParamToViewWithPrefix: " + Thread.currentThread());
                        try {
                            Iterator<String> keys = parent.keys();
                            while (keys.hasNext()) {
                                String next = keys.next();
                                if (TextUtils.isEmpty(next)) {
                                    continue;
                                }
                                // Unprefixed keys get the prefix for the target kind. Example:
                                // parent {"Channel": "home"} gives first "Source Channel": "home"
                                // when isViewParam is false and "View Channel" when it is true.
                                // Empty keys are skipped.
                                if (!next.startsWith("View") && !next.startsWith("Source")) {
                                    first.put((isViewParam ? "View" : "Source") + " " + next, parent.opt(next));
                                }
                            }

                            Iterator<String> prefixedKeys = parent.keys();
                            while (prefixedKeys.hasNext()) {
                                String next = prefixedKeys.next();
                                // Keys already starting with View are copied as is for view
                                // params, or renamed for source params, so "View Tab" becomes
                                // "Source Tab". replace swaps every occurrence of View in the key.
                                // Keys starting with Source match neither loop, so they never
                                // reach first.
                                if (isViewParam && next.startsWith("View")) {
                                    first.put(next, parent.opt(next));
                                } else if (!isViewParam && next.startsWith("View")) {
                                    first.put(next.replace("View", "Source"), parent.opt(next));
                                }
                            }
                        } catch (JSONException e) {
                        }
                        return first;
                    }
                });
    }


    public static Observable<JSONObject> toJsonObservable(AppLogEvent appLogEvent) {
        // subscribeOn moves the Gson serialization onto the ThreadPools scheduler. The JSON keys
        // come from the event's field names or their @SerializedName values. A string that fails
        // to parse yields an empty object instead of an error.
        return Observable
                .just(appLogEvent)
                .subscribeOn(ThreadPools.getScheduler())
                .map(new Func1<AppLogEvent, JSONObject>() {
                    @Override
                    public JSONObject call(AppLogEvent event) {
                        try {
                            Gson gson = EventModuleHelper.getInstance().getGson();
                            return new JSONObject(gson.toJson(event));
                        } catch (JSONException e) {
                            Logger.d(TAG, "getJsonObsFromEvent: ", e);
                            return new JSONObject();
                        }
                    }
                });
    }

    /**
     * Public, mutable set of snake_case event names, filled once in the static block below.
     */
    public static final Set<String> KNOWN_EVENTS = new HashSet<>();

    static {
        KNOWN_EVENTS.addAll(Arrays.asList(
                "article_comment_area_stay",
                "category_refresh",
                "detail_mode_click",
                "enter_category",
                "enter_launch",
                "enter_tab",
                "gif_load",
                "gif_over",
                "gif_over_slice",
                "gif_play",
                "go_detail",
                "group_click",
                "group_impression",
                "push_click",
                "push_filter",
                "push_receive",
                "push_show",
                "rt_bury",
                "rt_cancel_bury",
                "rt_cancel_like",
                "rt_comment_like",
                "rt_comment_post_comment",
                "rt_dislike",
                "rt_dislike_author",
                "rt_favourite",
                "rt_follow",
                "rt_like",
                "rt_post_comment",
                "rt_report",
                "rt_share_to_platform",
                "rt_unfavourite",
                "rt_unfollow",
                "rt_write_comment",
                "stay_category",
                "stay_page",
                "video_auto_over",
                "video_auto_play",
                "video_cancel",
                "video_error",
                "video_fullscreen",
                "video_load",
                "video_over",
                "video_over_slice",
                "video_play"
        ));
    }
}
