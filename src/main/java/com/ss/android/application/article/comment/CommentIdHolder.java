/*
 * Holds one comment id, which the no-argument constructor sets to 0.
 */
package com.ss.android.application.article.comment;

public class CommentIdHolder {
    long commentId;

    public CommentIdHolder(long commentId) {
        this.commentId = commentId;
    }

    public CommentIdHolder() {
        this(0L);
    }

}
