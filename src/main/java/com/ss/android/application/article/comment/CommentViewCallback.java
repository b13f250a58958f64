/*
 * Callbacks that push list load state and the comment count to the view.
 */
package com.ss.android.application.article.comment;

public interface CommentViewCallback {
    void updateListState(boolean hasCache, boolean hasData, int count);

    void setCommentCount(int count);
}
