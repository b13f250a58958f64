/*
 * Base for reportable events. Each subclass supplies a tag name, and this class adds defaults for
 * the V3 conversion, the report category and the log channel on top of CombinedEvent. compare is a
 * debug helper. It subscribes to the JSON observables of two events, stamps each emitted object
 * with the event's tag and class, and writes the pretty-printed results between start and end
 * markers into a buffer owned by its subscriber.
 */
package com.ss.android.framework.statistic.event;

import com.bytedance.common.utility.Logger;
import com.ss.android.framework.event.EventTypes.UnimplementedV3TransEvent;
import com.ss.android.framework.statistic.context.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class AbstractEvent extends CombinedEvent {

    // 子类未实现V3转换时,调试环境下直接抛出异常
    public BaseV3Event toV3(EventParams eventParams) {
        if (Logger.isDebug()) {
            throw new RuntimeException("Not implemented");
        } else {
            // Outside debug builds an unconverted event yields a placeholder instead of failing,
            // so a release caller of toV3 gets a non-null result from this default.
            return new UnimplementedV3TransEvent();
        }
    }

    public static void compare(AbstractEvent a, AbstractEvent b) {
        // just(a, b) feeds both events into flatMap, and a null event becomes an empty stream that
        // adds nothing. flatMap merges the two inner streams, so if getObservable emits on other
        // threads the two objects may arrive in either order.
        Observable
                .just(a, b)
                .flatMap(new Func1<AbstractEvent, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(final AbstractEvent event) {
                        if (event == null)
                            return Observable.empty();

                        return event.getObservable()
                                .map(new Func1<JSONObject, JSONObject>() {
                                    @Override
                                    public JSONObject call(JSONObject jsonObject) {
                                        try {
                                            // The emitted JSONObject is changed in place rather
                                            // than copied before the two keys are added.
                                            jsonObject.put("Event Name", event.getTagName());
                                            jsonObject.put("Event Class", event.getClass());
                                            return jsonObject;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                });
                    }
                })
                .subscribe(new Subscriber<JSONObject>() {
                    StringBuilder log = new StringBuilder();

                    @Override
                    public void onCompleted() {
                        log.append("\n============end==============\n");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        appendToLog(jsonObject);
                    }

                    @Override
                    public void onStart() {
                        log.append("\n============start==============\n");
                    }

                    void appendToLog(JSONObject jsonObject) {
                        try {
                            // toString(2) indents nested values by two spaces per level, so each
                            // event prints as a readable block.
                            log.append(jsonObject.toString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public abstract String getTagName();

    @Override
    public int getAppLogChannel() {
        return super.getAppLogChannel();
    }

    /**
     * 返回事件分类
     */
    public String provideCategory(){
        return "all_category";
    }
}
