/*
 * Collects several JSON sources as lazy RxJava streams in a list and merges them into one
 * JSONObject when the result is subscribed. Index 0 holds the event's own stream from the base
 * constructor, and the combine methods append further entries built from strings, maps, JSONObject
 * values or other events. getObservable returns the own stream alone while the list has one entry.
 * Otherwise it concatenates the entries in list order and folds them with IntentHelper.mergeJson
 * into a fresh JSONObject. Finish all combine calls before calling getObservable, because the
 * one-entry check is made at that moment.
 */
package com.ss.android.framework.statistic.event;

import android.text.TextUtils;

import com.ss.android.framework.IntentHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Event可转换成observable。
 * CombinedEvent可以把多个Event combine在一起返回一个observable。
 * 其中每个Event的内容以Key-Value的形式出现在observable得到的JSONObject中。
 */

public class CombinedEvent extends AppLogEvent {

    public static final String MAP_KEY_POINT_TO_JSON_STRING = "##__jsonString_";
    /**
     * Entry 0 is set in the constructor and can be replaced by mergeArticleParamsToViewWithPrefix.
     * The other entries are appended in call order, which is also the order in which they are
     * merged.
     */
    private transient List<Observable<JSONObject>> mTransformations;

    public CombinedEvent() {
        super();
        mTransformations = new LinkedList<>();
        mTransformations.add(mCurrentJson);
    }

    public void combineJsonObject(final String jsonString) {
        addJsonString(jsonString);
    }

    /**
     * A null or empty string adds nothing. The string is parsed only on subscription, and again on
     * each subscription. Text that does not parse as a JSON object yields an empty object instead
     * of an error.
     */
    private void addJsonString(final String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject result;
                try {
                    result = new JSONObject(jsonString);
                } catch (JSONException e) {
                    result = new JSONObject();
                }
                return result;
            }
        }));
    }

    /**
     * With filter set, top-level keys whose first character is uppercase are removed after
     * parsing, and empty keys are kept. For example, {"Group ID":1,"group_id":1} keeps only
     * group_id.
     */
    public void combineJsonObject(final String jsonString, boolean filter) {
        if (!filter) {
            addJsonString(jsonString);
            return;
        }

        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject result;
                try {
                    result = new JSONObject(jsonString);
                    Iterator<String> it = result.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key == null || key.length() <= 0) {
                            continue;
                        }
                        if (Character.isUpperCase(key.charAt(0))) {
                            it.remove();
                        }
                    }
                } catch (JSONException e) {
                    result = new JSONObject();
                }
                return result;
            }
        }));
    }

    /**
     * Adds one entry per element, in array order, and a null array adds nothing. Each element is
     * read from the array only at subscription, so later writes to the array show up in the merge.
     */
    public void combineJsonObject(final JSONObject... jsonObjects) {
        if (jsonObjects == null) {
            return;
        }
        for (int i = 0; i < jsonObjects.length; i++) {
            final int index = i;
            mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return jsonObjects[index];
                }
            }));
        }
    }

    /**
     * Applies the same uppercase-first-key filter as the string variant to a JSONObject copy of
     * the map made at subscription. A null or empty map adds nothing, and any exception while
     * copying or filtering yields an empty object.
     */
    public void combineMap(final Map<String, ?> map, boolean filter) {
        if (!filter) {
            addMap(map);
            return;
        }

        if (map == null || map.size() == 0) {
            return;
        }
        mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject result;
                try {
                    result = new JSONObject(map);
                    Iterator<String> it = result.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key == null || key.length() <= 0) {
                            continue;
                        }
                        if (Character.isUpperCase(key.charAt(0))) {
                            it.remove();
                        }
                    }
                } catch (Exception e) {
                    result = new JSONObject();
                }
                return result;
            }
        }));
    }

    public void combineMap(final Map<String, ?> map) {
        addMap(map);
    }

    /**
     * The map is copied only on subscription, so changes made to it before then are included.
     */
    private void addMap(final Map<String, ?> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        mTransformations.add(Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject result;
                try {
                    result = new JSONObject(map);
                } catch (Exception e) {
                    result = new JSONObject();
                }
                return result;
            }
        }));
    }

    /**
     * Appends the stream each non-null event returns from getObservable at this moment. Null
     * entries are skipped.
     */
    public void combineEvent(AppLogEvent... events) {
        if (events == null) {
            return;
        }
        for (int i = 0; i < events.length; i++) {
            if (events[i] != null) {
                mTransformations.add(events[i].getObservable());
            }
        }
    }

    @Override
    public Observable<JSONObject> getObservable() {
        // With only the own stream there is nothing to merge, so it is returned without the reduce
        // step.
        if (mTransformations.size() <= 1) {
            return mCurrentJson;
        }
        // concatMap subscribes to the sources one after another, so values reach the fold in list
        // order. reduce emits a single merged JSONObject once every source has completed.
        return Observable.from(mTransformations).concatMap(new Func1<Observable<JSONObject>, Observable<? extends JSONObject>>() {
            @Override
            public Observable<? extends JSONObject> call(Observable<JSONObject> observable) {
                return observable;
            }
        }).reduce(new JSONObject(), new Func2<JSONObject, JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject result, JSONObject json) {
                return IntentHelper.mergeJson(result, json);
            }
        });
    }

    /**
     * Replaces this object's own stream with the merged one. The first list entry is replaced
     * as well, so getObservable always uses the merged result.
     */
    public void mergeArticleParamsToViewWithPrefix(final AppLogEvent event, boolean isVideo) {
        // Reads event.mCurrentJson directly, so a CombinedEvent passed here contributes only its
        // own stream and not the entries it has combined. A null event changes nothing.
        if (event != null) {
            mCurrentJson = EventReporter.mergeParams(this.mCurrentJson, event.mCurrentJson, isVideo);
            mTransformations.set(0, mCurrentJson);
        }
    }
}
