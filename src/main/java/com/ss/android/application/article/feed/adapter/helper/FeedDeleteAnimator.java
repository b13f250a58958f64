/*
 * Slides a feed item's divider and bottom bar together, by the feed_delete_layout_width dimension,
 * to reveal or hide the delete area. When the animation ends, the bottom bar's visibility is set
 * to match.
 */
package com.ss.android.application.article.feed.adapter.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Slides the delete layout of a feed item in or out.
 */

public class FeedDeleteAnimator {

    public static void slideDeleteLayout(Context context, int duration, final FeedArticleItemView holder, final boolean shouldShow) {
        int layoutWidth = context.getResources().getDimensionPixelOffset(R.dimen.feed_delete_layout_width);

        ValueAnimator translationX1;
        ValueAnimator translationX2;
        // When showing, the divider moves right from 0 to the width while the bottom bar slides in
        // from minus the width to 0; hiding runs both backwards. With a width of 80px, showing
        // moves the divider 0→80 and the bar −80→0.
        if (shouldShow) {
            translationX1 = ObjectAnimator.ofFloat(holder.mRootViews.divider, "translationX", 0, layoutWidth);
        } else {
            translationX1 = ObjectAnimator.ofFloat(holder.mRootViews.divider, "translationX", layoutWidth, 0);
        }
        if (shouldShow) {
            translationX2 = ObjectAnimator.ofFloat(holder.mRootViews.bottomBar, "translationX",
                    -layoutWidth, 0);
        } else {
            translationX2 = ObjectAnimator.ofFloat(holder.mRootViews.bottomBar, "translationX", 0,
                    -layoutWidth);
        }
        translationX1.setDuration(duration);
        translationX2.setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationX1, translationX2);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only here, so when hiding, the bar ends GONE after sliding
                // out. When showing, a bar that starts GONE stays unseen during the slide and
                // appears at the end.
                ViewUtils.setVisibilitySafely(holder.mRootViews.bottomBar, shouldShow ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
