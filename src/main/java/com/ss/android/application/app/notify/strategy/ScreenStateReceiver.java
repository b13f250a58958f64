/*
 * Reacts to screen on, user present and screen off broadcasts by recording the screen state and by
 * starting or cancelling a delayed notification held in the shared DelayShowModel. On screen on or
 * unlock, it first checks that no notification is showing, delay is allowed, the app is in the
 * foreground and the last trigger is older than the timeout. If all hold, a pool thread records
 * the trigger time and schedules a job after the message's interval. On screen off, if a trigger
 * is pending and a notification is flagged as showing, it cancels that job, reports the message as
 * not shown and resets the state.
 */
package com.ss.android.application.app.notify.strategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.jalnelin.event.ScreenStateEventHelper;
import com.jalnelin.job.JobManager;
import com.jalnelin.task.DelayShowTask;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.threadpool.ThreadPools;

public class ScreenStateReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        try {
            // User present runs only the scheduling path. Only screen on and screen off update the
            // recorded screen state.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                //亮屏后处理延迟通知请求
                setScreenState(true);
                delayShowOnScreenOn(context, intent);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                //解锁后处理延迟通知请求
                delayShowOnScreenOn(context, intent);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //灭屏后处理延迟通知请求
                setScreenState(false);
                delayShowOnScreenOff(context, intent);
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, "onTriggeredByUserPresent Error " + throwable);
        }
    }

    /**
     * 灭屏后取消延迟显示的通知
     */
    private void delayShowOnScreenOff(final Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        final DelayShowModel delayShowModel = DelayShowModel.getInstance();
        // Goes on only when all three hold: a positive screen-on time, delay allowed, and a
        // notification flagged as showing. Otherwise there is nothing to cancel.
        if (!(delayShowModel.delayShowScreenOnTime.getValue() > 0L
                && delayShowModel.isDelayAllowed()
                && delayShowModel.notifyIsShowing.getValue())) {
            return;
        }
        Logger.d("DELAY_TEST", "ScreenStateReceiver ACTION_SCREEN_OFF");
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DelayShowModel.DelayMessage delayMessage = delayShowModel.getMessage();
                    //取消掉trigger任务
                    JobManager.getInstance().cancelNotifyDelayShowJob();
                    if (delayMessage != null && delayMessage.model != null) {
                        MessageHandler.MessageExtras extras = delayMessage.model.mMessageExtras;
                        if (extras == null) {
                            extras = new MessageHandler.MessageExtras();
                        }
                        extras.mFromDelayShow = true;
                        //灭屏后上报未被展示
                        NotifyStatsReporter.reportFailure(context, delayMessage.model, "screen_off");
                    }
                    // Passes -1 and false where the screen-on path passes the current time and
                    // true, undoing what that path recorded.
                    delayShowModel.updateDelayState(-1L, false);
                } catch (Throwable e) {
                    Logger.d(TAG, "onTriggeredByScreenOff Error " + e);
                }
            }
        });
    }

    private void delayShowOnScreenOn(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        final DelayShowModel delayShowModel = DelayShowModel.getInstance();
        // Stops when a notification is already showing, when delay is not allowed, or when the app
        // is not in the foreground.
        if (delayShowModel.notifyIsShowing.getValue()
                || !delayShowModel.isDelayAllowed()
                || !ForegroundMonitor.getInstance().isForeground()) {
            return;
        }
        // Throttles triggers. For example, with a 60000 ms timeout, an event 20000 ms after the
        // last recorded time is dropped, while one 70000 ms after it goes on.
        if (System.currentTimeMillis() - DelayShowModel.getInstance().lastDelayTime < DelayShowModel.delayTimeout) {
            return;
        }
        //通知正在显示的时候不调度
        Logger.d("DELAY_TEST", "ScreenStateReceiver ACTION_SCREEN_ON");
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                DelayShowModel.DelayMessage delayMessage = delayShowModel.getMessage();
                //有效消息的时候才给触发
                if (DelayShowTask.shouldDelayShow(delayMessage) && !delayShowModel.notifyIsShowing.getValue()) {
                    try {
                        //记录当前的触发时间
                        delayShowModel.updateDelayState(System.currentTimeMillis(), true);
                        //消息被认为有效，在指定时间触发
                        JobManager.getInstance().scheduleNotifyDelayShowJob(delayMessage.model.delayShowInterval);
                    } catch (Throwable e) {
                        Logger.d(TAG, "onTriggeredByUserPresent Error " + e);
                    }
                }
            }
        });
    }

    private void setScreenState(boolean state) {
        ScreenStateEventHelper.markScreenState(state);
    }

}
