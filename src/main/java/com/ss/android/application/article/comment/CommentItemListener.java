/*
 * Callbacks for a tapped comment and for any change to comment data.
 */
package com.ss.android.application.article.comment;

public interface CommentItemListener {
    void onCommentClicked(CommentItem comment);

    void onDataChanged();
}
