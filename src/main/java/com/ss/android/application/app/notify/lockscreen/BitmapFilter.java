/*
 * Declares one predicate that decides, for a push notification payload, whether a given bitmap is
 * accepted.
 */
package com.ss.android.application.app.notify.lockscreen;

import android.graphics.Bitmap;

import com.ss.android.application.app.notify.push.PushNotifyData;

public interface BitmapFilter {
    public boolean accept(PushNotifyData notifyData, Bitmap bitmap);
}
