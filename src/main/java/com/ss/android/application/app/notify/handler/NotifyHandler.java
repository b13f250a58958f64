/*
 * One step of push handling: handle returns true when it has consumed the message and no later
 * step may run.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.ss.android.application.app.notify.push.PushMessage;

public interface NotifyHandler {
    public boolean handle(Context context, PushMessage pushMessage);
}
