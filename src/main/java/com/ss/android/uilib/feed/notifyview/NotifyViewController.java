/*
 * Drives a NotifyView together with its placeholder, using a different placeholder height from its
 * parent class. dismiss collapses the placeholder, animated only when it is visible in the banner,
 * and slides the banner up by its own height before clearing, hiding and resetting it. show makes
 * the banner visible with its widening animation and can restore the placeholder to full height.
 */
package com.ss.android.uilib.feed.notifyview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

public class NotifyViewController extends NotifyPlaceholder {

    public NotifyViewController(Context context) {
        super(context);
        // This replaces the height from the superclass constructor before any animator exists, so
        // the collapse starts from this value.
        height = this.context.getResources().getDimensionPixelOffset(R.dimen.notify_view_height_venus);
    }

    public void dismiss(final NotifyView view) {
        // When isVisibleIn is false, for example when view is null, the placeholder is collapsed
        // at once without animation.
        animateHeight(isVisibleIn(view));
        if (null != view && view.getVisibility() == View.VISIBLE) {
            view.animate().cancel();
            view.animate().translationY(-view.getHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide the banner is emptied, hidden and moved back, so the next
                    // show starts in its normal position.
                    view.setText("");
                    view.setVisibility(View.GONE);
                    view.setTranslationY(0);
                }
            }).start();
        }
    }

    public void show(NotifyView view, final boolean animator) {
        if (null == view) {
            return;
        }
        ViewUtils.setVisibilitySafely(view, View.VISIBLE);
        // The banner always widens with animation; the animator flag only decides whether the
        // placeholder is restored.
        view.show(true);
        if (animator) {
            hide();
        }
    }

}
