/*
 * Read-only wrapper around one comment id, set once in the constructor.
 */
package com.ss.android.application.article.comment;

public class CommentIdBox {
    long commentId;

    public CommentIdBox(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentId() {
        return commentId;
    }

}
