package com.ss.android.application.app.core;

/**
 * Double-tap to like on the detail pages: on unless turned off, and it remembers that the user has
 * liked that way once.
 */
public class DoubleClickLikeHelper {
    private static final DoubleClickLikeHelper INSTANCE = new DoubleClickLikeHelper();

    /**
     * Double-tap like starts enabled; nothing in this class turns it off.
     */
    private boolean enabled = true;
    private boolean used;

    public static DoubleClickLikeHelper getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void markUsed() {
        // Only ever set to true; nothing here clears it, so it stays set for the life of the
        // process.
        used = true;
    }
}
