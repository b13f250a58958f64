/*
 * Declares the callbacks a comment view uses to report edits, sticky changes, deletions and
 * reports, and to supply its event page.
 */
package com.ss.android.application.article.comment;

import com.ss.android.framework.statistic.event.AppLogEvent;

public interface CommentActionListener {

    void onCommentUpdated(CommentItem oldItem, CommentItem newItem);

    void onCommentStateChanged(CommentItem item, boolean isSticky);

    void onCommentDeleted(CommentItem comment);

    void onCommentReported(final CommentItem comment);

    AppLogEvent getEventPage();
}
