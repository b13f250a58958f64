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

/**
 * Shows a comment detail fragment inside a host container. The fixed tag lets later calls find it.
 */
public class CommentDetailNavigator {
    private static final String CONTENT_DETAIL_COMMENT_FRAGMENT = "SIDMMDDOSODIUWND";

    public static void openDetail(final CommentItem commentItem, final ArrayList<CommentItem> arrayList,
                                  final Article article, SourceParamProvider sourceParamProvider, final String str,
                                  final boolean z, final FragmentManager fragmentManager, final int i, final int i2,
                                  final EventParams statisticTracker,
                                  final CommentStayTracker iCommentStayTracker, final CommentsChangeListener commentsChangeListener) {
        // i is the container view id and must be positive. When any requirement is missing,
        // nothing is shown.
        if (commentItem != null && article != null && sourceParamProvider != null && fragmentManager != null && i > 0) {
            // A style of -1 means choose from settings: 2 if the 440 comment style is on, else 0.
            final int i3 = i2 == -1 ? AppData.getInstance().isUse440CommentStyle() ? 2 : 0 : i2;
            // The fragment is added only once the stat params arrive on the scheduler chosen here.
            // Errors are swallowed, so the detail then never opens.
            sourceParamProvider.getStatParam(false).getObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Object>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable th) {
                }

                @Override
                public void onNext(Object o) {
                    showDetail((JSONObject) o);
                }

                public void showDetail(JSONObject jSONObject) {
                    Fragment newInstance = CommentDetailFragment.newInstance(commentItem, arrayList, z,
                                                                             jSONObject.toString(),
                                                                             article,
                                                                             str,
                                                                             i3,
                                                                             statisticTracker,
                                                                             iCommentStayTracker,
                                                                             commentsChangeListener);
                    // The same slide animations are used for enter, exit and back-stack pops.
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom,
                                          R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom)
                            .add(i, newInstance, CONTENT_DETAIL_COMMENT_FRAGMENT).commitAllowingStateLoss();
                }
            });
        }
    }

    public static boolean onBackPressed(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        Fragment a = fragmentManager
                .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT);
        if (a instanceof CommentDetailFragment) {
            return ((CommentDetailFragment) a).handleBackPress();
        }
        return false;
    }

    public boolean isCommentShowing(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        Fragment a = fragmentManager
                .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT);
        if (a == null || !(a instanceof CommentDetailFragment)) {
            return false;
        }
        // Despite the name, this dismisses the fragment's reply input and returns whether it did.
        return ((CommentDetailFragment) a).dismissReplyInput();
    }

    public void dispatchActivityResult(FragmentManager fragmentManager, int i, int i2, Intent intent) {
        if (fragmentManager != null) {
            Fragment a = fragmentManager
                    .findFragmentByTag(CONTENT_DETAIL_COMMENT_FRAGMENT);
            if (a != null && (a instanceof CommentDetailFragment)) {
                a.onActivityResult(i, i2, intent);
            }
        }
    }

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
