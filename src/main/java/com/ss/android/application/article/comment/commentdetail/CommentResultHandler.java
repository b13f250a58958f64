package com.ss.android.application.article.comment.commentdetail;

import android.content.Intent;

import com.bytedance.common.utility.Logger2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentLists;
import com.ss.android.application.article.comment.commentlist.CommentListManager;
import com.ss.android.application.article.detail.DetailView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Applies comment edits and deletions returned from the comment detail screen to a list and the
 * article's comment count.
 */
public class CommentResultHandler {
    public static boolean handleCommentResult(int requestCode, int resultCode, Intent data,
                                              AbsCommentListView commentListView,
                                              Article article, DetailView detailView) {
        // Only request code 255 belongs here; a false return lets other handlers take the result.
        if (255 != requestCode) {
            return false;
        }
        if (-1 != resultCode || data == null) {
            return false;
        }
        ArrayList parcelableArrayListExtra = data.getParcelableArrayListExtra("ext_comments");
        if (!(parcelableArrayListExtra == null || parcelableArrayListExtra.isEmpty())) {
            Iterator it = parcelableArrayListExtra.iterator();
            while (it.hasNext()) {
                commentListView.updateComment((CommentItem) it.next());
            }
        }
        parcelableArrayListExtra = data.getParcelableArrayListExtra("ext_comments_deleted");
        int i = 0;
        if (!(parcelableArrayListExtra == null || parcelableArrayListExtra.isEmpty())) {
            Iterator it2 = parcelableArrayListExtra.iterator();
            while (it2.hasNext()) {
                CommentItem commentItem = (CommentItem) it2.next();
                if (commentItem != null) {
                    try {
                        commentListView.removeComment(commentItem);
                        // Only top-level comments (reply id 0) lower the article count; deleting a
                        // reply does not. Example: deleting two top-level comments and one reply
                        // gives -2.
                        if (commentItem.mReplyId == 0) {
                            i--;
                        }
                    } catch (Exception e) {
                        Logger2.error("", "", e);
                    }
                }
            }
        }
        // The view is refreshed only when the count changed, and even if article is null.
        if (i != 0) {
            if (article != null) {
                article.mCommentCount += i;
            }
            if (detailView != null) {
                detailView.setArticle(article);
            }
        }
        return true;
    }

    /**
     * Removals run before updates, and replyList holds the deleted items here. article and both
     * lists must be non-null.
     */
    public static void applyCommentChanges(CommentLists commentLists, CommentListManager commentListManager,
                                           Article article) {
        int i = 0;
        for (CommentItem commentItem : commentLists.replyList) {
            if (commentItem != null) {
                commentListManager.removeComment(commentItem);
                if (commentItem.mReplyId == 0) {
                    i--;
                }
            }
        }
        for (CommentItem commentItem2 : commentLists.commentList) {
            if (commentItem2 != null) {
                commentListManager.updateComment(commentItem2);
            }
        }
        article.mCommentCount += i;
    }
}
