package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.framework.page.ForegroundMonitor;

/**
 * Stops the chain when the message must wait for a later show, and keeps the message for it.
 */
public class ScreenStateHandler implements NotifyHandler {

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        return handleScreenState(pushMessage);
    }

    private boolean handleScreenState(PushMessage msg) {
        if (msg == null) {
            return false;
        }
        boolean wasScreenOn = msg.wasScreenOn;

        boolean needsDelayShow = needsDelay(msg);
        if (needsDelayShow) {
            // The message waits in the delay store, from which the unlock's job shows it.
            DelayShowModel.getInstance().saveMessage(msg);
            // -100 is recorded when the screen was on at arrival, -1 when it was off.
            DelayShowModel.getInstance().updateDelayState(wasScreenOn ? -100L :
                    -1L, false);
        }
        return needsDelayShow;
    }

    /**
     * Delay only when allowed and either the screen was off or the app is in the background.
     */
    private boolean needsDelay(PushMessage msg) {
        if (!msg.isDelayAllowed()) {
            return false;
        }
        if (!msg.wasScreenOn) {
            return true;
        }
        if (!ForegroundMonitor.getInstance().isForeground()) {
            return true;
        }
        return false;
    }
}
