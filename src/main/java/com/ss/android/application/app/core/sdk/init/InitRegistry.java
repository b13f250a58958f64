package com.ss.android.application.app.core.sdk.init;

import android.content.Context;

import com.bytedance.common.utility.Logger;

/**
 * Runs the SDK start-up tasks that the app's init steps register, in the order they come.
 */
public final class InitRegistry {
    private static final String TAG = "InitRegistry";

    private InitRegistry() {
    }

    public static synchronized void register(Context context, InitTask task) {
        task.init(context);
        Logger.d(TAG, "started " + task.getName());
    }
}
