/*
 * Single entry point for showing a push message: it tries AlertNotifier first and, when that
 * declines, posts a notification through MessageShowHandler.
 */
package com.ss.android.application.app.notify.show;

import android.content.Context;

import com.ss.android.application.app.notify.push.PushMessage;

public class NotifyDispatcher {




    public static volatile NotifyDispatcher instance = null;

    /**
     * Lazy double-checked singleton, locking on MessageShowHandler's class object; the volatile
     * field makes the new instance visible to other threads.
     */
    public static NotifyDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageShowHandler.class) {
                if (instance == null) {
                    instance = new NotifyDispatcher();
                }
            }
        }
        return instance;
    }

    private NotifyDispatcher() {

    }

    public boolean show(final Context context, final PushMessage pushMessage) {

        if (AlertNotifier.create().show(context, pushMessage)) {
            return true;
        }


        // The handler's result is ignored, and show returns true either way.
        MessageShowHandler.create().showWithNotification(context, pushMessage);

        return true;
    }
}
