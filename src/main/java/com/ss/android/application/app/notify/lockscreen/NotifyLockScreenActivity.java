package com.ss.android.application.app.notify.lockscreen;

import android.os.Bundle;
import android.view.WindowManager;

import com.ss.android.application.app.notify.window.NotifyPopupWindowActivity;

/**
 * The push pop-up of floating-window mode 2: shown over the lock screen, turning the screen on.
 */
public class NotifyLockScreenActivity extends NotifyPopupWindowActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags go on before super.onCreate, so the window is set to show over the lock screen
        // and turn the screen on before any content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }
}
