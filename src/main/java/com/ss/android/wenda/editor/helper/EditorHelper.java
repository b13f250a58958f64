package com.ss.android.wenda.editor.helper;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the answer editor above the soft keyboard: while attached, the editor's window resizes
 * for the keyboard and shows it; detach gives the window back its own mode.
 */
public class EditorHelper {
    private Window window;
    private int previousMode;

    public void attach(Activity activity) {
        window = activity.getWindow();
        // Saved before it is overwritten so detach can restore it. Attach once per detach, or the
        // first mode is lost.
        previousMode = window.getAttributes().softInputMode;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void detach() {
        if (window != null) {
            window.setSoftInputMode(previousMode);
            // Cleared so a second detach does nothing.
            window = null;
        }
    }
}
