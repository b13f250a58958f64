/*
 * Turns a received push body into a PushMessage and shows it. showNotifyMessage snapshots the
 * message, records whether the screen was on, and lets NotifyHandlerChain claim it. If no handler
 * claims it, the message goes to NotifyDispatcher and after-show bookkeeping, which on a
 * background thread either saves the snapshot for delayed display or discards any stored message.
 * Parse and display failures are reported through NotifyStatsReporter instead of being thrown.
 */
package com.ss.android.application.app.notify;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.delay.DelayShowHelper;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.handler.NotifyHandlerChain;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.application.app.notify.show.NotifyDispatcher;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.kit.string.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MessageShowHandler {


    /**
     * 接收到推送消息, 处理消息显示
     *
     * @param context
     * @param msgContent
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showMessage(final Context context, final String msgContent, final MessageHandler.MessageExtras extras) {
        try {
            // An empty body is reported as a notify cause with a blank PushMessage and is not
            // parsed.
            if(rejectEmptyMessage(context, msgContent)){
                return;
            }

            PushMessage msg = new PushMessage();

            msg.fromJsonString(msgContent);
            msg.mMessageExtras = extras;
            showNotifyMessage(context, msg, extras);
        } catch (Throwable e) {
            // Only failures from parsing or the field assignment reach this catch, since
            // showNotifyMessage catches its own.
            reportDecodeError(context, msgContent, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showNotifyMessage(final Context context, final PushMessage msg, MessageHandler.MessageExtras extras) {
        if(msg == null){
            return;
        }

        try {
            AppData appData = AppData.getInstance();
            msg.mMessageExtras = extras;

            // The copy is taken before wasScreenOn is set and before the handler chain sees msg;
            // delayShow later saves this copy, not msg.
            PushMessage msgPre = msg.safeCopy();
            msg.wasScreenOn = IntentHelper.isScreenOn(context);
            DelayShowHelper.prepareShow(context);

            // A true result means a chain handler took the message, so dispatch, after-show
            // bookkeeping and recordShown are all skipped.
            if (NotifyHandlerChain.getInstance().handle(context, msg)) {
                return;
            }

            NotifyDispatcher.getInstance().show(context, msg);
            afterShown(msgPre, msg);
            DelayShowHelper.recordShown(context, msg.id, appData);
        } catch (Throwable e) {
            reportShowError(context, msg, e);
        }
    }

    private static boolean rejectEmptyMessage(final Context context, String msgContent) {
        if(StringUtils.isEmpty(msgContent)){
            NotifyStatsReporter.reportNotifyCause(context, new PushMessage(), "MessageShowHandler.handleMessage", "msg is null", 0);
            return true;
        }
        return false;
    }

    private static void reportDecodeError(final Context context, String msgContent, Throwable e) {
        PushMessage pushMessage = new PushMessage();
        try{
            // Parsing again fills a fresh message so the report can carry its fields; if this
            // second parse fails, that failure is reported on its own before the general error
            // below.
            pushMessage.fromJsonString(msgContent);
        }catch(Throwable e2){
            NotifyStatsReporter.reportNotifyCause(context, pushMessage, "MessageShowHandler.handleMessage JSONException", e2.getCause() == null ? "Unknown Cause: "+
                    e.getClass() : e.getCause().toString(), 0);
        }

        reportShowError(context, pushMessage, e);
    }

    private static void reportShowError(final Context context, PushMessage pushMessage, Throwable e) {
        // The detail is the cause's text, or "Unknown Cause: " plus the exception class when there
        // is no cause.
        NotifyStatsReporter.reportNotifyCause(context, pushMessage, "MessageShowHandler.handleMessage Exception", e.getCause() == null ? "Unknown Cause: "+
                e.getClass() : e.getCause().toString(), 0);

    }

    private static void afterShown(final PushMessage msgPre, final PushMessage msg) {

        // Both timestamps are written on the calling thread, before the background work starts.
        PushModelPrefs.getInstance().lastPushShowTime.setValue(System.currentTimeMillis());

        DelayShowModel.getInstance().lastDelayTime = System.currentTimeMillis();
        // the delay-show bookkeeping runs on a background scheduler
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try{
                    // For example, a pass-through message shown while the screen was off goes to
                    // delayShow, while a screen-on or non-pass-through message clears any stored
                    // message.
                    if((!msg.wasScreenOn) && msg.isPassThrough()){
                        delayShow(msgPre, msg);
                    }else{
                        clearDelayedShow(msg);
                    }
                    DelayShowModel.getInstance().updateDelayState(-100L, false);
                }catch(Throwable e){
                    Logger.error("MessageShowHandler", "afterMessageShowed Error " + e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                });


    }

    private static void delayShow(final PushMessage msgPre, final PushMessage msg) {
        // A message that itself came from delayed display is never saved again.
        if(msgPre == null || msg == null || msg.isFromDelayShow()){
            return;
        }
        try{
            // Strategy type 1 stores the pre-show snapshot for later display; any other type drops
            // whatever is stored.
            if (msg.delayShowStrategyType == 1) {
                DelayShowModel.getInstance().saveMessage(msgPre);
            } else {
                DelayShowModel.getInstance().discardMessage();
            }
        }catch(Throwable e){
            CrashReporter.logException(e);
        }
    }


    private static void clearDelayedShow(final PushMessage msg) {

        if(msg == null){
            return;
        }
        try{
            DelayShowModel.getInstance().discardMessage();
        }catch(Throwable e){
            CrashReporter.logException(e);
        }
    }

}
