/*
 * Applies comment updates and deletions made on another screen to a comment list, then adjusts the
 * article's comment count. handleCommentResult reads both lists from an activity result with
 * request code 255. applyCommentChanges takes them from a CommentLists object. Only deleted
 * top-level comments lower the count.
 */
package com.ss.android.application.article.comment.commentdetail;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentLists;
import com.ss.android.application.article.comment.commentlist.CommentListManager;
import com.ss.android.application.article.detail.DetailView;

import java.util.ArrayList;
import java.util.Iterator;

public class CommentResultHandler {
    public static boolean handleCommentResult(int requestCode, int resultCode, Intent data,
                                              AbsCommentListView commentListView,
                                              Article article, DetailView detailView) {
        // Other request codes return false so other result handlers can try. An OK result returns
        // true even when both extras are missing.
        if (255 != requestCode) {
            return false;
        }
        if (Activity.RESULT_OK != resultCode || data == null) {
            return false;
        }
        ArrayList comments = data.getParcelableArrayListExtra("ext_comments");
        if (!(comments == null || comments.isEmpty())) {
            Iterator it = comments.iterator();
            while (it.hasNext()) {
                commentListView.updateComment((CommentItem) it.next());
            }
        }
        comments = data.getParcelableArrayListExtra("ext_comments_deleted");
        int countDelta = 0;
        if (!(comments == null || comments.isEmpty())) {
            Iterator it = comments.iterator();
            while (it.hasNext()) {
                CommentItem commentItem = (CommentItem) it.next();
                if (commentItem != null) {
                    try {
                        commentListView.removeComment(commentItem);
                        // Only comments with mReplyId 0 lower the count. Deleting two top-level
                        // comments and one reply gives a countDelta of -2.
                        if (commentItem.mReplyId == 0) {
                            countDelta--;
                        }
                    } catch (Exception e) {
                        Logger.error("", "", e);
                    }
                }
            }
        }
        if (countDelta != 0) {
            if (article != null) {
                article.mCommentCount += countDelta;
            }
            // The detail view is refreshed only when the count changed, and it gets the article
            // even when that article is null.
            if (detailView != null) {
                detailView.setArticle(article);
            }
        }
        return true;
    }

    public static void applyCommentChanges(CommentLists commentLists, CommentListManager commentListManager,
                                           Article article) {
        int countDelta = 0;
        // replyList holds the deleted comments and commentList the updated ones. Deletions run
        // before updates here, the reverse of handleCommentResult.
        for (CommentItem deleted : commentLists.replyList) {
            if (deleted != null) {
                commentListManager.removeComment(deleted);
                if (deleted.mReplyId == 0) {
                    countDelta--;
                }
            }
        }
        for (CommentItem updated : commentLists.commentList) {
            if (updated != null) {
                commentListManager.updateComment(updated);
            }
        }
        // article is dereferenced without a check, so callers must pass a non-null one.
        article.mCommentCount += countDelta;
    }
}
