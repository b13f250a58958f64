/*
 * Binds a placeholder view found by id inside a layout and collapses or restores its height.
 * attachPlaceholder must run first. animateHeight then either collapses the placeholder at once or
 * runs a 200 ms height animation down to 0 that ends by hiding it. hide puts it back at full
 * height and VISIBLE. One lazily built animator is shared across these calls. cancelAnimation
 * discards it whenever a different placeholder is attached, because its listeners hold the old
 * view.
 */
package com.ss.android.uilib.feed.notifyview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ss.android.commonbusiness.R;
import com.ss.android.uilib.util.ViewUtils;

public class NotifyPlaceholder {
    protected Context context;

    protected View placeholder;
    protected ValueAnimator animator;
    /**
     * Full placeholder height in pixels. A subclass may overwrite it after this constructor; the
     * animator reads it only when it is first built.
     */
    protected int height;

    public NotifyPlaceholder(Context context) {
        this.context = context;
        height = this.context.getResources().getDimensionPixelOffset(R.dimen.notify_view_height);
    }

    public View attachPlaceholder(View view) {
        View next = view.findViewById(R.id.notify_placeholder_view);
        // The lookup may return null when the layout has no such id. Any change of view drops the
        // old animator, whose listeners are bound to the previous placeholder.
        if (next != placeholder) {
            cancelAnimation();
        }
        placeholder = next;
        return placeholder;
    }

    public boolean isVisibleIn(View view) {
        // True only when the host view is shown and the placeholder is bound, VISIBLE and attached
        // to a parent.
        return null != view && view.isShown()
                && null != placeholder
                && placeholder.getVisibility() == View.VISIBLE
                && null != placeholder.getParent();
    }


    @TargetApi(11)
    protected void animateHeight(boolean showAnim) {
        // Nothing happens when no placeholder is bound or it is already hidden, for example after
        // an earlier collapse set it GONE.
        if (null == placeholder
                || placeholder.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!showAnim) {
            // Without animation the placeholder is collapsed to height 0 and hidden at once.
            ViewUtils.setLayoutSize(placeholder, -3, 0);
            ViewUtils.setVisibilitySafely(placeholder, View.GONE);
        } else {
            if (null == animator) {
                // Created when needed and bound to the placeholder attached at that moment. It animates
                // from height to 0 in 200 ms.
                animator = ValueAnimator.ofInt(height, 0).setDuration(200);
                animator.addListener(new NotifyAnimations.AnimationEndListener(placeholder, new NotifyAnimations.AnimationCallback() {
                    @Override
                    public void onFinished(View view, Animator animation, boolean canceled) {
                        // Only a report with canceled false hides the placeholder; a cancel report
                        // changes nothing here.
                        if (!canceled) {
                            ViewUtils.setVisibilitySafely(placeholder, View.GONE);
                        }
                    }
                }));
                animator.addUpdateListener(new NotifyAnimations.HeightUpdateListener(placeholder));
                animator.setInterpolator(new LinearInterpolator());
            } else {
                // An existing animator is canceled before start, so each call replays the full
                // height-to-0 run from the beginning.
                animator.cancel();
            }
            animator.start();
        }
    }

    @TargetApi(11)
    protected void hide() {
        if (null == placeholder) {
            return;
        }
        if (null != animator) {
            // Any running collapse is stopped first, so its frame updates cannot overwrite the
            // restored height.
            animator.cancel();
        }
        ViewUtils.setLayoutSize(placeholder, -3, height);
        ViewUtils.setVisibilitySafely(placeholder, View.VISIBLE);
    }


    @TargetApi(11)
    public void cancelAnimation() {
        if (null == animator) {
            return;
        }
        // Listeners are removed before cancel so the cancel reaches neither listener and leaves
        // the old view's size and visibility alone. Clearing the field makes the next animated
        // collapse build a fresh animator for the current placeholder.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.cancel();
        animator = null;
    }
}
