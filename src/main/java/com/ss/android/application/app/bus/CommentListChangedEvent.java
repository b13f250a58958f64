package com.ss.android.application.app.bus;

/** Posted on the event bus when a comment list changed; carries the list's paging offset. */
public class CommentListChangedEvent {
    /**
     * Fixed once the event is built.
     */
    public final int offset;

    public CommentListChangedEvent(int offset) {
        this.offset = offset;
    }
}
