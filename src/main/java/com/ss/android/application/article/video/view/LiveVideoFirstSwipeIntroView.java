/*
 * Plays a dimming overlay in which an animated hand demonstrates an upward swipe, then removes
 * itself from its parent. Attaching logs a show event and starts the animation. When the animation
 * ends, or on any finger lift, dismiss detaches the view. Detaching logs a dismiss event whose
 * cause depends on whether a touch moved past the vertical slop. The overlay consumes every touch
 * while shown.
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

/**
 * 竖直屏双短视频一次滑动引导蒙层
 */

public class LiveVideoFirstSwipeIntroView extends RelativeLayout {
    private View icon;
    private TextView introText;
    private View introLine;
    /**
     * Kept so a finger lift can cancel the running sequence; set to null afterwards.
     */
    private AnimatorSet animator;
    private int downX;
    private int downY;
    int touchSlop = 0;
    /**
     * Set once a move passes the slop and never cleared, so it decides the dismiss label for this
     * view's lifetime.
     */
    private boolean dismissedBySwipe = false;

    public LiveVideoFirstSwipeIntroView(Context context) {
        super(context);
        initView();
    }

    public LiveVideoFirstSwipeIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#7F000000"));
        // Passing this as root attaches the layout's children to this view and returns this view,
        // so the lookups below search its subtree.
        View root = inflate(getContext(), R.layout.live_video_first_swipe_view, this);
        icon = root.findViewById(R.id.live_video_intro_icon);
        introText = (TextView) root.findViewById(R.id.live_video_intro);
        introLine = root.findViewById(R.id.live_video_intro_line);
        // All three start invisible, so nothing shows during the 400 ms start delay.
        icon.setAlpha(0.f);
        introText.setAlpha(0.f);
        introLine.setAlpha(0.f);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Plays six phases in order. First, a 300 ms fade-in where the icon shrinks to 0.96 as if
     * pressed. Then a 600 ms drag moving icon and line up 120 dp while the line fades in, and a
     * 600 ms fade-out. Next comes an instant reset, then a 400 ms icon-only fade-in, then a second
     * 600 ms drag. With the delay the run lasts 400 + 300 + 600 + 600 + 0 + 400 + 600 = 2900 ms.
     */
    private void startAnimation() {
        animator = new AnimatorSet();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator introTextAlpha = ObjectAnimator.ofFloat(introText, "alpha", 0.f, 1.f);
        ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(icon, "alpha", 0.f, 1.f);
        ObjectAnimator iconScaleYIn = ObjectAnimator.ofFloat(icon, "scaleY", 1.f, 0.96f);
        ObjectAnimator iconScaleXIn = ObjectAnimator.ofFloat(icon, "scaleX", 1.f, 0.96f);
        animatorSet.playTogether(introTextAlpha, iconAlpha, iconScaleYIn, iconScaleXIn);
        animatorSet.setDuration(300);


        AnimatorSet animatorSetDrag = new AnimatorSet();
        // A single target value makes the animator start from the property's current value when
        // this phase begins.
        ObjectAnimator slideIcon = ObjectAnimator.ofFloat(icon, "translationY", -ViewUtils.dpToPx(getContext(), 120));
        ObjectAnimator slideIntro = ObjectAnimator.ofFloat(introLine, "translationY", -ViewUtils.dpToPx(getContext(), 120));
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
        ObjectAnimator iconBack = ObjectAnimator.ofFloat(icon, "translationY", 0);
        ObjectAnimator introBack = ObjectAnimator.ofFloat(introLine, "translationY", 0);
        animatorSetOut.playTogether(iconScaleYOut, iconScaleXOut, introBack, iconBack);
        // Zero duration snaps scale and translation back, so the second pass starts from the
        // original spot at full size.
        animatorSetOut.setDuration(0);


        // The intro text is not faded again; it stays visible from the first phase on.
        AnimatorSet animatorSetIn2 = new AnimatorSet();
        ObjectAnimator iconAlphaIn2 = ObjectAnimator.ofFloat(icon, "alpha", 0.f, 1.f);
        ObjectAnimator iconScaleYIn2 = ObjectAnimator.ofFloat(icon, "scaleY", 1.f, 0.96f);
        ObjectAnimator iconScaleXIn2 = ObjectAnimator.ofFloat(icon, "scaleX", 1.f, 0.96f);
        animatorSetIn2.playTogether(iconAlphaIn2, iconScaleYIn2, iconScaleXIn2);
        animatorSetIn2.setDuration(400);


        AnimatorSet animatorSetDrag2 = new AnimatorSet();
        ObjectAnimator slideIcon2 = ObjectAnimator.ofFloat(icon, "translationY", -ViewUtils.dpToPx(getContext(), 120));
        ObjectAnimator slideIntroAlpha2 = ObjectAnimator.ofFloat(introLine, "alpha", 0.f, 1.f);
        ObjectAnimator slideIntro2 = ObjectAnimator.ofFloat(introLine, "translationY", -ViewUtils.dpToPx(getContext(), 120));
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
                // An AnimatorSet also reports end after cancel, so a finger lift can reach dismiss
                // twice. The parent null check makes the second call do nothing.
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
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StatEventParams.VideoSwipeGestureGuideDismissEvent event = new StatEventParams.VideoSwipeGestureGuideDismissEvent();
        event.mTab = "first";
        // Any removal without a qualifying move, including the animation finishing on its own,
        // reports click.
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
                // Cancelling first stops the remaining phases, and clearing the field keeps a
                // later lift from cancelling again.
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
                int dx = (int) event.getX() - downX;
                int dy = (int) event.getY() - downY;
                // Only vertical travel counts here. With a slop of 16 px, a move from y 500 to y
                // 480 gives |dy| 20, which marks a swipe.
                if (Math.abs(dy) >= touchSlop) {
                    dismissedBySwipe = true;
                }
                break;
        }
        // Returning true for ACTION_DOWN is what makes the rest of the gesture arrive here. It
        // also keeps views underneath from getting touches.
        return true;
    }
}
