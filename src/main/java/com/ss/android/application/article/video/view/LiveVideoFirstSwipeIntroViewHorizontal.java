/*
 * Plays a dimming overlay in which an animated hand demonstrates a leftward swipe across the
 * screen width, then removes itself from its parent. Attaching logs a show event and starts the
 * animation. When the animation ends, or on any finger lift, dismiss detaches the view. Detaching
 * logs a dismiss event labelled by whether a touch moved past the slop. Every touch is consumed
 * while the overlay is shown.
 */
package com.ss.android.application.article.video.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.util.ViewUtils;

public class LiveVideoFirstSwipeIntroViewHorizontal extends RelativeLayout {
    private View icon;
    private TextView introText;
    private View introLine;
    /**
     * Held so a finger lift can cancel the sequence; nulled after cancelling.
     */
    private AnimatorSet animator;
    private int downX;
    private int downY;
    int touchSlop = 0;
    /**
     * Set once a move passes the slop and never cleared for this view.
     */
    private boolean dismissedBySwipe = false;

    public LiveVideoFirstSwipeIntroViewHorizontal(Context context) {
        super(context);
        initView();
    }

    public LiveVideoFirstSwipeIntroViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Half-opaque black dimming behind the guide.
        setBackgroundColor(Color.parseColor("#7F000000"));
        View root = inflate(getContext(), R.layout.live_video_first_swipe_view_horizontal, this);
        icon = root.findViewById(R.id.live_video_intro_icon);
        introText = (TextView) root.findViewById(R.id.live_video_intro);
        introLine = root.findViewById(R.id.live_video_intro_line);
        // Hidden until the first phase fades them in after the 400 ms delay.
        icon.setAlpha(0.f);
        introText.setAlpha(0.f);
        introLine.setAlpha(0.f);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void startAnimation() {
        // Travel distance for the hand: screen width, minus 66 dp on each side, minus the hand
        // drawable's own width. Take a 1080 px screen at density 3 and a 150 px wide drawable. 66
        // dp is 198 px, doubled to 396, so 1080 - 396 - 150 = 534 px. The dp value is truncated to
        // int before doubling.
        int distance = ViewUtils.getScreenWidth(getContext())
                - (int) ViewUtils.dpToPx(getContext(), 66) * 2 - getResources().getDrawable(R.drawable.detail_video_hand_left).getIntrinsicWidth();
        // Phases in order: a 300 ms fade-in with the icon pressed to 0.96 scale, then a 600 ms
        // leftward drag of icon and line by distance while the line fades in. Then a 600 ms
        // fade-out, an instant reset, a 400 ms icon-only fade-in, and a second 600 ms drag. With
        // the 400 ms start delay, the run takes 2900 ms.
        animator = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator introTextAlpha = ObjectAnimator.ofFloat(introText, "alpha", 0.f, 1.f);
        ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(icon, "alpha", 0.f, 1.f);
        ObjectAnimator iconScaleYIn = ObjectAnimator.ofFloat(icon, "scaleY", 1.f, 0.96f);
        ObjectAnimator iconScaleXIn = ObjectAnimator.ofFloat(icon, "scaleX", 1.f, 0.96f);
        animatorSet.playTogether(introTextAlpha, iconAlpha, iconScaleYIn, iconScaleXIn);
        animatorSet.setDuration(300);


        AnimatorSet animatorSetDrag = new AnimatorSet();
        // Negative translationX moves left. A single value starts from the current translation
        // when the phase begins.
        ObjectAnimator slideIcon = ObjectAnimator.ofFloat(icon, "translationX", -distance);
        ObjectAnimator slideIntro = ObjectAnimator.ofFloat(introLine, "translationX", -distance);
        ObjectAnimator slideIntroAlpha = ObjectAnimator.ofFloat(introLine, "alpha", 0.f, 1.f);
        animatorSetDrag.playTogether(slideIcon, slideIntro, slideIntroAlpha);
        animatorSetDrag.setDuration(600);


        AnimatorSet animatorSetRelease = new AnimatorSet();
        ObjectAnimator iconHide = ObjectAnimator.ofFloat(icon, "alpha", 1.f, 0.f);
        ObjectAnimator introHide = ObjectAnimator.ofFloat(introLine, "alpha", 1.f, 0.f);
        animatorSetRelease.playTogether(iconHide, introHide);
        animatorSetRelease.setDuration(600);


        AnimatorSet animatorSetOut = new AnimatorSet();
        ObjectAnimator iconScaleYOut = ObjectAnimator.ofFloat(icon, "scaleY", 0.96f, 1.f);
        ObjectAnimator iconScaleXOut = ObjectAnimator.ofFloat(icon, "scaleX", 0.96f, 1.f);
        ObjectAnimator iconBack = ObjectAnimator.ofFloat(icon, "translationX", 0);
        ObjectAnimator introBack = ObjectAnimator.ofFloat(introLine, "translationX", 0);
        animatorSetOut.playTogether(iconScaleYOut, iconScaleXOut, introBack, iconBack);
        // Zero duration snaps scale and translation back, so the second drag starts at the
        // original position.
        animatorSetOut.setDuration(0);


        AnimatorSet animatorSetIn2 = new AnimatorSet();
        ObjectAnimator iconAlphaIn2 = ObjectAnimator.ofFloat(icon, "alpha", 0.f, 1.f);
        ObjectAnimator iconScaleYIn2 = ObjectAnimator.ofFloat(icon, "scaleY", 1.f, 0.96f);
        ObjectAnimator iconScaleXIn2 = ObjectAnimator.ofFloat(icon, "scaleX", 1.f, 0.96f);
        animatorSetIn2.playTogether(iconAlphaIn2, iconScaleYIn2, iconScaleXIn2);
        animatorSetIn2.setDuration(400);


        AnimatorSet animatorSetDrag2 = new AnimatorSet();
        ObjectAnimator slideIcon2 = ObjectAnimator.ofFloat(icon, "translationX", -distance);
        ObjectAnimator slideIntroAlpha2 = ObjectAnimator.ofFloat(introLine, "alpha", 0.f, 1.f);
        ObjectAnimator slideIntro2 = ObjectAnimator.ofFloat(introLine, "translationX", -distance);
        animatorSetDrag2.playTogether(slideIcon2, slideIntroAlpha2, slideIntro2);
        animatorSetDrag2.setDuration(600);


        animator.playSequentially(animatorSet, animatorSetDrag, animatorSetRelease, animatorSetOut, animatorSetIn2, animatorSetDrag2);
        animator.setStartDelay(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Cancel also triggers this end callback, so dismiss can run twice after a lift.
                // The parent check makes the repeat a no-op.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatEventParams.VideoSwipeGestureGuideShowEvent event = new StatEventParams.VideoSwipeGestureGuideShowEvent();
        event.mTab = "first";
        EventReporter.reportEvent(event);
        // Each attach reports a show and begins a new sequence.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StatEventParams.VideoSwipeGestureGuideDismissEvent event = new StatEventParams.VideoSwipeGestureGuideDismissEvent();
        event.mTab = "first";
        // "swipe" is decided from movement in either direction.
        event.mDismissBy = dismissedBySwipe ? "swipe" : "click";
        EventReporter.reportEvent(event);
    }

    private void dismiss() {
        // Any exception from removing the view is swallowed.
        try {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Cancelling stops the pending phases before removal; nulling the field prevents a
                // second cancel.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                dismiss();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16 px, moving from (300, 500) to (280, 505) gives |dx| 20. That
                // is enough for a swipe even though |dy| is only 5.
                int dx = (int) event.getX() - downX;
                int dy = (int) event.getY() - downY;
                // Movement beyond the slop in either direction counts as a swipe.
                if (Math.abs(dx) >= touchSlop || Math.abs(dy) >= touchSlop) {
                    dismissedBySwipe = true;
                }
                break;
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming here and blocks
        // views beneath the overlay.
        return true;
    }
}
