/*
 * Static factory that builds the comment page dialog, the live-video comment fragment and the
 * comment list view, so callers get the abstract types without naming the concrete classes. Each
 * method passes its arguments straight through to the concrete newInstance or constructor.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.commentlist.fragment.CommentDialogFragment;
import com.ss.android.application.article.comment.commentlist.detail.CommentListView;
import com.ss.android.application.article.comment.commentlist.livevideo.LiveVideoCommentFragment;
import com.ss.android.uilib.base.page.AbsDialogFragment;

public class CommentFactory {
    public static AbsDialogFragment createCommentPage(Intent intent) {
        return CommentDialogFragment.newInstance(intent);
    }

    public static Fragment createLiveVideoFragment(Article article, boolean setCurrent, String source, String enterFrom, String mCategoryName) {
        return LiveVideoCommentFragment.newInstance(article, setCurrent, source, enterFrom, mCategoryName);
    }

    /**
     * Returns a new view on each call.
     */
    public static AbsCommentListView createCommentListView(Context context) {
        return new CommentListView(context);
    }
}
