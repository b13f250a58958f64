package com.ss.android.application.app.bus;

/** Posted when the large-image viewer opens (true) or closes (false). */
public class LargeImageDialogEvent {
    public final boolean show;

    public LargeImageDialogEvent(boolean show) {
        this.show = show;
    }
}
