package com.ss.android.application.app.bus;

/** Posted when the share dialog opens (isShowing true) or closes; a playing video pauses while it shows. */
public class ShareDialogEvent {
    public final boolean isShowing;

    public ShareDialogEvent(boolean isShowing) {
        this.isShowing = isShowing;
    }
}
