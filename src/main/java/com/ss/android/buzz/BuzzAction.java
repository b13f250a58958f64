package com.ss.android.buzz;

/**
 * What the user may do with a buzz item; the share panel (ShareProvider.ShareContent) offers its
 * share channels only when the item is shareable.
 */
public class BuzzAction {
    private final boolean shareable;

    /**
     * Items are shareable unless built with false.
     */
    public BuzzAction() {
        this(true);
    }

    public BuzzAction(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isShareable() {
        return shareable;
    }
}
