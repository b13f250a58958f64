package com.ss.android.application.article.detail.newdetail.commentdetail;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.article.comment.commentlist.fragment.CommentListFragment;

/**
 * The comment page of CommentActivity: the app's comment list of an article (arguments as
 * CommentListFragment reads them), closed by back.
 */
public class CommentFragment extends CommentListFragment {

    public static CommentFragment create() {
        return new CommentFragment();
    }

    /** Back closes the comment area, as its close button does, and then the page. */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        openArticleCommentArea();
        if (activity != null) {
            activity.finish();
        }
    }
}
