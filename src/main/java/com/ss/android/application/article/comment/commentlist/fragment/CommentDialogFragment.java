/*
 * Full-screen dialog that hosts a CommentListFragment as its child and hands it the dialog's own
 * arguments, which come from an Intent's extras. onCreateView creates and attaches the child, and
 * keeps it in listFragment so onDismiss can tell it to close the article comment area. The
 * dismiss, start and destroy-view overrides swallow WindowManager.BadTokenException, so a dialog
 * whose window token is already gone does not crash.
 */
package com.ss.android.application.article.comment.commentlist.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.page.AbsDialogFragment;

public class CommentDialogFragment extends AbsDialogFragment {

    CommentListFragment listFragment;

    public static CommentDialogFragment newInstance(Intent data) {
        CommentDialogFragment f = new CommentDialogFragment();

        // Intent.getExtras() returns null when the Intent has no extras; the child's
        // parseArguments then fails on null arguments and the child removes itself.
        f.setArguments(data.getExtras());

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style 0 is the normal dialog style; the theme makes the dialog fill the screen with no
        // title bar.
        setStyle(0,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.comment_dialog_fragment, container, false);

        CommentListFragment commentList = CommentListFragment.newInstance();
        // The child reads the same argument Bundle, so keys such as list_type and category must be
        // present in the Intent extras.
        commentList.setArguments(getArguments());
        this.listFragment = commentList;

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, commentList)
                .commit();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any failure here, for example no dialog or window yet, is only logged, so the dialog
            // still shows without the vertical slide animation.
            getDialog().getWindow().setWindowAnimations(R.style.AppTheme_Card_WindowAnim_Vertical);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);

            if (listFragment != null) {
                // Dismissing the dialog makes the child post its close request and remove itself,
                // so listeners learn whether comments changed.
                listFragment.openArticleCommentArea();
            }

        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
