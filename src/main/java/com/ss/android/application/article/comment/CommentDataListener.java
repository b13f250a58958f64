/*
 * Callbacks for a comment source: each delivered comment batch with its group and trackers, each
 * loaded page, and whether more comments remain.
 */
package com.ss.android.application.article.comment;

import java.util.ArrayList;

public interface CommentDataListener {
    void onCommentsLoaded(
            CommentItem group, ArrayList<CommentItem> comments, boolean isCommentRefresh, CommentStayTracker stayTracker, CommentsChangeListener commentsChangeListener);

    void onPageLoaded(int page);

    boolean hasMoreComments();
}
