/*
 * Shows a push notification that was held back for delayed display, provided it is still within
 * its timeout. executeJob reads the single pending message from DelayShowModel on a background
 * scheduler and passes it through shouldDelayShow. It emits the message only if it qualifies. The
 * subscriber then receives it on the main thread and hands it to MessageShowHandler with extras
 * marking it as a delayed show. shouldDelayShow also discards an expired message from the model,
 * so the next run sees no message.
 */
package com.jalnelin.task;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class DelayShowTask {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String DELAY_TEST = "DELAY_TEST";

    public static void executeJob(final Context context) {

        // The source emits at most one item and always terminates, with onCompleted on success or
        // onError on any throwable, so the subscriber runs once per call.
        Observable.create(new Observable.OnSubscribe<DelayShowModel.DelayMessage>() {
            @Override
            public void call(final Subscriber<? super DelayShowModel.DelayMessage> subscriber) {
                try {
                    // 尝试延时展示
                    Logger.debug(DELAY_TEST, "Start tryNotifyDelayShow");

                    // The model holds one pending message at a time, and reading it here does not
                    // remove it; only the timeout branch of shouldDelayShow discards it.
                    DelayShowModel.DelayMessage delayMessage = DelayShowModel.getInstance().getMessage();

                    if (shouldDelayShow(delayMessage)) {
                        subscriber.onNext(delayMessage);
                    }
                    // Completion is signalled even when nothing was emitted, so a missing or
                    // expired message ends quietly rather than as an error.
                    subscriber.onCompleted();
                } catch (Throwable throwable) {
                    subscriber.onError(throwable);
                    Logger.e(DELAY_TEST, "DelayShowTask executeJob Error " + throwable);
                }
            }
        }).subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DelayShowModel.DelayMessage>() {
            @Override
            public void onCompleted() {
                Logger.info(DELAY_TEST, "DelayShowTask onCompleted ");
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(DELAY_TEST, "DelayShowTask onError " + e);
            }

            @Override
            public void onNext(DelayShowModel.DelayMessage message) {
                // Null and missing-payload checks return silently, so nothing is shown and no
                // error is logged.
                if (message == null) {
                    return;
                }

                try {
                    PushMessage pushMessage = message.model;
                    if (pushMessage == null)
                        return;
                    // The message is forced to be swipe-dismissable regardless of how it was
                    // stored.
                    pushMessage.disableDragDown = false;
                    // A zero rule id is treated as unset and replaced by the message id, so
                    // downstream handling always sees a non-zero rule id when the id itself is
                    // non-zero.
                    if (0L == pushMessage.mRuleId) {
                        pushMessage.mRuleId = pushMessage.id;
                    }

                    // The extras tell the show handler that this came from the delay path; the
                    // local-pull flag is copied so locally pulled messages keep their origin.
                    MessageHandler.MessageExtras extras = new MessageHandler.MessageExtras();
                    extras.mFromLocalPull = pushMessage.isFromLocalPull();
                    extras.mFromDelayShow = true;

                    MessageShowHandler.showNotifyMessage(context, pushMessage, extras);

                } catch (Throwable throwable) {
                    Logger.e(DELAY_TEST, "DelayShowTask handleMessage Error " + throwable);
                }
            }
        });
    }

    /**
     * Returns true only for a stored message whose strategy type is non-zero and whose age since
     * receipt is below its timeout. An expired message is discarded from the model as a side
     * effect.
     */
    public static boolean shouldDelayShow(DelayShowModel.DelayMessage delayMessage) {
        if (delayMessage == null) {
            return false;
        }

        PushMessage pushMessage = delayMessage.model;
        // A strategy type of 0 means the message was not queued for delayed display, so it is
        // never shown here.
        if (pushMessage == null || pushMessage.delayShowStrategyType == 0) {
            return false;
        }

        long receiveTime = delayMessage.messageReceiveTime;
        long delayShowTimeout = pushMessage.delayShowTimeout;
        long current = System.currentTimeMillis();
        long delay = current - receiveTime;

        // The timeout is in seconds and the age in milliseconds. For example, a 30 s timeout and a
        // message received 40 000 ms ago gives 40 000 >= 30 000, so it is dropped; at 20 000 ms it
        // is still shown.
        if (delay >= TimeUnit.SECONDS.toMillis(delayShowTimeout)) {
            Logger.debug(DELAY_TEST, "Delay Show Message TimeOut ");
            DelayShowModel.getInstance().discardMessage();
            return false;
        }
        return true;
    }
}
