/*
 * Wraps the persisted enableSendToken preference. Turning it on when it was off also resets the
 * token send time and uploads the GCM token at once.
 */
package com.jalnelin;

import com.jalnelin.token.SendGCMTokenThread;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.push.PushModelPrefs;

public class GcmTokenUtils {

    public static void enableSendToken(boolean enabled) {
        // Only an off-to-on change triggers the upload, while repeated enables or any disable just
        // rewrite the flag.
        if (!PushModelPrefs.getInstance().enableSendToken.get() && enabled) {
            SendGCMTokenThread.resetTokenSendTime();
            AppData.getInstance().uploadGcmToken(BaseApplication.getInstance(), true, 101);
        }
        PushModelPrefs.getInstance().enableSendToken.set(enabled);
    }

    public static boolean isEnableSendToken() {
        return PushModelPrefs.getInstance().enableSendToken.get();
    }
}
