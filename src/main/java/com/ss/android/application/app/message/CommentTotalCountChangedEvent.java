package com.ss.android.application.app.message;

/** The total comment count of the item on screen changed; count is the new total. */
public class CommentTotalCountChangedEvent {
    public final int count;

    /**
     * The new total, not a change by some amount: subscribers replace their count.
     */
    public CommentTotalCountChangedEvent(int count) {
        this.count = count;
    }
}
