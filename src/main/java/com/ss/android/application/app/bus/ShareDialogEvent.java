package com.ss.android.application.app.bus;

/** Posted when a share dialog is shown (true) or dismissed (false). */
public class ShareDialogEvent {
    public final boolean isShowing;

    public ShareDialogEvent(boolean isShowing) {
        this.isShowing = isShowing;
    }
}
