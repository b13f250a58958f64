package com.ss.android.application.app.mine;

/**
 * Posted on the EventBus when the user's font size setting is applied; text views that follow the
 * font size resize on it.
 */
public class FontSizeChangeEvent {
    private final int changed;

    /**
     * Only zero versus non-zero matters, so values 1 and 3 act the same.
     */
    public FontSizeChangeEvent(int changed) {
        this.changed = changed;
    }

    /** A non-zero flag means the size differs from the default and views should resize. */
    public boolean isChanged() {
        return changed != 0;
    }
}
