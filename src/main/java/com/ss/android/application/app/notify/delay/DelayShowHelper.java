package com.ss.android.application.app.notify.delay;

import android.content.Context;

import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.IntentHelper;

/**
 * Keeps the delayed-show store in step with the messages the show handler puts up.
 */
public final class DelayShowHelper {

    private DelayShowHelper() {
    }

    /** Before a message shows: with the screen on, the time is kept as the last screen-on time. */
    public static void prepareShow(Context context) {
        // With the screen off the stored time is left as it was.
        if (IntentHelper.isScreenOn(context)) {
            DelayShowModel.getInstance().updateDelayState(System.currentTimeMillis(), false);
        }
    }

    /**
     * After the message shows: a copy saved for delayed showing is dropped, and the store marks a
     * notification as showing.
     */
    public static void recordShown(Context context, long messageId, AppData appData) {
        DelayShowModel model = DelayShowModel.getInstance();
        // Only a saved copy matching this id is dropped; the discard runs asynchronously, so this
        // call does not wait for it.
        if (model.matchesMessage(messageId, 1)) {
            model.discardMessageByIdAsync(messageId);
        }
        // Runs whether or not a copy was dropped.
        model.updateDelayState(-100, true);
    }
}
