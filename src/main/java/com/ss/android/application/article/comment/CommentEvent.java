/*
 * Immutable holder pairing a comment with an integer type and an untyped extra payload, all set
 * once in the constructor.
 */
package com.ss.android.application.article.comment;

public class CommentEvent {
    public final int commentType;
    public final CommentItem comment;
    public final Object extra;
    public CommentEvent(int commentType, CommentItem comment, Object extra) {
        this.commentType = commentType;
        this.comment = comment;
        this.extra = extra;
    }
}
