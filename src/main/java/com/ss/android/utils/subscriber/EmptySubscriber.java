/*
 * RxJava subscriber that discards every item, logs completion, and prints and logs any error, so a
 * stream can be subscribed without handling its results.
 */
package com.ss.android.utils.subscriber;

import com.bytedance.common.utility.Logger;

import rx.Subscriber;

public class EmptySubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        Logger.debug("EP_EmptySubscriber", "ignore completion");
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Logger.debug("EP_EmptySubscriber", "ignore error: " + e.toString());
    }

    @Override
    public void onNext(T t) {
    }
}
