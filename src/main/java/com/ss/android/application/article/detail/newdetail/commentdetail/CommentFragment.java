package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.article.comment.commentlist.fragment.CommentListFragment;

/**
 * The comment page of CommentActivity: the app's comment list of an article (arguments as
 * CommentListFragment reads them), closed by back.
 */
public class CommentFragment extends CommentListFragment {

    /** The page, kept for back: getActivity() is null once the list has removed itself. */
    private FragmentActivity activity;

    public static CommentFragment create() {
        return new CommentFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws.
        activity = (FragmentActivity) context;
    }

    /** Back closes the comment area, as its close button does, and then the page. */
    public void onBackPressed() {
        // After this call the list may have removed itself, making getActivity() null, hence the
        // kept activity below.
        openArticleCommentArea();
        if (activity != null) {
            activity.finish();
        }
    }
}
