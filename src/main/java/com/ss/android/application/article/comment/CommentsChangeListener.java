/*
 * Passes the whole CommentLists holder, comments and replies together, to the listener.
 */
package com.ss.android.application.article.comment;

/**
 * 评论列表变化的回调接口
 */
public interface CommentsChangeListener {
    void onCommentsChange(CommentLists lists);
}
