/*
 * Opens CommentDetailFragment into a caller-supplied container and finds it again by one fixed
 * tag. The tag is used to route back presses, reply-input dismissal and activity results to it.
 * openDetail first waits for the source's stat parameters, delivered on the main thread. It then
 * builds the fragment with those parameters as a JSON string and adds it with bottom-slide
 * animations. The lookup methods return false or do nothing when no detail fragment is present.
 */
package com.ss.android.application.article.comment.commentdetail;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.CommentsChangeListener;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentDetailNavigator {
    /**
     * The add call and every lookup share this tag; changing it in one place breaks the others.
     */
    private static final String CONTENT_DETAIL_COMMENT_FRAGMENT = "SIDMMDDOSODIUWND";

    public static void openDetail(final CommentItem commentItem, final ArrayList<CommentItem> replies,
                                  final Article article, SourceParamProvider sourceParamProvider, final String logExtra,
                                  final boolean showKeyboard, final FragmentManager fragmentManager, final int containerId, final int style,
                                  final EventParams statisticTracker,
                                  final CommentStayTracker iCommentStayTracker, final CommentsChangeListener commentsChangeListener) {
        // containerId is the container view id and must be positive. When any requirement is missing,
        // nothing is shown.
        if (commentItem != null && article != null && sourceParamProvider != null && fragmentManager != null && containerId > 0) {
            // A style of -1 is resolved from the app setting: 2 when the setting is on, otherwise
            // 0. Any other style passes through, so style 1 stays 1.
            final int displayType = style == -1 ? AppData.getInstance().isUse440CommentStyle() ? 2 : 0 : style;
            // Values are delivered on the Android main thread so the fragment transaction runs
            // there. Errors are swallowed and nothing is shown.
            sourceParamProvider.getStatParam(false).getObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Object o) {
                    // Each emitted value adds one more fragment. The value is cast to a
                    // JSONObject.
                    showDetail((JSONObject) o);
                }

                public void showDetail(JSONObject statParams) {
                    Fragment fragment = CommentDetailFragment.newInstance(commentItem, replies, showKeyboard,
                                                                             statParams.toString(),
                                                                             article,
                                                                             logExtra,
                                                                             displayType,
                                                                             statisticTracker,
                                                                             iCommentStayTracker,
                                                                             commentsChangeListener);
                    // The four animations cover enter, exit, pop-enter and pop-exit.
                    // commitAllowingStateLoss lets the add go through even after the activity's
                    // state has been saved.
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom,
                                          R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom)
                            .add(containerId, fragment, CONTENT_DETAIL_COMMENT_FRAGMENT).commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Returns the fragment's own back-press result, or false when no detail fragment is attached
     * under the tag.
     */
    public static boolean onBackPressed(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        Fragment fragment = fragmentManager
                .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT);
        if (fragment instanceof CommentDetailFragment) {
            return ((CommentDetailFragment) fragment).handleBackPress();
        }
        return false;
    }

    /**
     * Unlike its static siblings, this needs an instance. It returns whether the fragment closed
     * its reply input.
     */
    public boolean dismissReplyInput(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        Fragment fragment = fragmentManager
                .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT);
        if (fragment == null || !(fragment instanceof CommentDetailFragment)) {
            return false;
        }
        return ((CommentDetailFragment) fragment).dismissReplyInput();
    }

    /**
     * Only a detail fragment found under the tag receives the result; otherwise the result is
     * dropped.
     */
    public void dispatchActivityResult(FragmentManager fragmentManager, int requestCode, int resultCode, Intent intent) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager
                    .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT);
            if (fragment != null && (fragment instanceof CommentDetailFragment)) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * isInstance is false for a null lookup, so a missing fragment yields false.
     */
    public static boolean hasDetailFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        if (CommentDetailFragment.class.isInstance(fragmentManager
                                                           .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT))) {
            return true;
        }
        return false;
    }
}
