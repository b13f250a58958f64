/*
 * Copies the screen light-up duration and the vibrate, LED and sound flags from a push message. A
 * null message gives a config with zero duration and every flag false.
 */
package com.ss.android.application.app.notify.window;

import com.ss.android.application.app.notify.push.PushMessage;

public class PopupConfig {
    public int lightUpDuration;
    public boolean useVibrate;
    public boolean useLed;
    public boolean useSound;

    public static PopupConfig fromModel(PushMessage pushMessage) {
        PopupConfig config = new PopupConfig();
        if (pushMessage != null) {
            config.lightUpDuration = pushMessage.lightUpScreenDuration;
            config.useVibrate = pushMessage.useVibrate;
            config.useLed = pushMessage.useLed;
            config.useSound = pushMessage.useSound;
        }
        return config;
    }
}
