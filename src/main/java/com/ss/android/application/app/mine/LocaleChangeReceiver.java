/*
 * Forwards every broadcast it receives to EventRegistry.onLocaleChanged with the receiving
 * context. It never reads the intent's action or extras, so any filtering depends on how the
 * receiver is registered.
 */
package com.ss.android.application.app.mine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.framework.locale.EventRegistry;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(final Context context, Intent intent) {
        EventRegistry.onLocaleChanged(context);
    }
}
