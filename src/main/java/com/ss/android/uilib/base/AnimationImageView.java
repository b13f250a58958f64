/*
 * Image view that shows one of two images, selected or unselected, taken either from resource ids
 * or from drawables, and can cross-fade between them with a scale and alpha animation. Resource
 * ids come from XML attributes or setResIds and pass through applyResources into updateState,
 * which fills the current and next image for the selected flag. A click, once a listener is set,
 * starts the fade-out set. Its end swaps in the next image and starts the fade-in set, whose end
 * flips the selected flag and redraws through setSelected. The animating flag is shared by these
 * steps and blocks clicks and setSelected until the fade-in ends.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bv.android.sdk.uilib.R;

public class AnimationImageView extends ImageView {
    // resources from xml attributes or setResIds().
    public int selectedResDay;
    public int unselectedResDay;

    // resources for current mode.
    public int selectedResId;
    public int unselectedResId;

    // drawables for current mode.
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    // current using resource and drawable.
    // resources and drawables shown in view, switch between selected and unselected.
    public int currentResId;
    // backup for animation.
    public int nextResId;

    // current using resource and drawable.
    // resources and drawables shown in view, switch between selected and unselected.
    private Drawable currentDrawable;
    // backup for animation.
    private Drawable nextDrawable;

    // animations.
    AlphaAnimation alphaFadeOut = new AlphaAnimation(1, 0);
    AlphaAnimation alphaFadeIn = new AlphaAnimation(0, 1);
    ScaleAnimation scaleUp = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    ScaleAnimation scaleDown = new ScaleAnimation(1, 0.6f, 1, 0.6f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2);
    AnimationSet fadeOutSet = new AnimationSet(false);
    AnimationSet fadeInSet = new AnimationSet(false);

    // disable it in resources attr in xml.
    private boolean animated = true;
    // selected or not in current mode.
    private boolean selected = false;

    // ignore clicks and selection changes while animating.
    private boolean animating = false;

    public AnimationImageView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImageView(Context context) {
        this(context, null);
    }

    /**
     * Stores the ids as the day pair and, through applyResources, shows the image for the current
     * selected flag at once, without animation.
     */
    public void setResIds(int selectedRes, int unselectedRes, boolean withAnim) {
        this.selectedResDay = selectedRes;
        this.unselectedResDay = unselectedRes;

        applyResources();
    }

    /**
     * Resource ids are not cleared here, so while a positive resource id is set, setSelected keeps
     * showing the resource rather than these drawables.
     */
    public void setDrawables(Drawable selectedDrawable, Drawable unselectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        this.unselectedDrawable = unselectedDrawable;

        updateState(selected);
        setImageDrawable(currentDrawable);
    }

    @Override
    public void setSelected(boolean select) {
        // Dropped while a toggle animation runs, so an outside call cannot change the state in the
        // middle of the fade; the fade-in end calls this again once animating is false.
        if (animating) {
            return;
        }

        this.selected = select;

        updateState(select);

        // A positive id wins; 0, the getResourceId default when no attribute was given, falls back
        // to the drawable.
        if (currentResId > 0) {
            setImageResource(currentResId);
        } else {
            setImageDrawable(currentDrawable);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Must run before the view is used, since it sets durations, fills both animation sets and
     * wires their listeners; with null attrs the resource ids stay 0 and animation stays enabled.
     */
    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.AnimationImageView, defStyleAttr, 0);

            selectedResDay = typedArray.getResourceId(R.styleable.AnimationImageView_selectedResDay, 0);
            unselectedResDay = typedArray.getResourceId(R.styleable.AnimationImageView_unselectedResDay, 0);

            animated = typedArray.getBoolean(R.styleable.AnimationImageView_withAnim, true);

            applyResources();

            typedArray.recycle();
        }

        // Fade-out takes 100 ms and fade-in 200 ms; the overshoot tension of 2 makes the scale
        // briefly pass its end value before settling.
        alphaFadeOut.setDuration(100);
        alphaFadeIn.setDuration(200);
        scaleDown.setDuration(100);
        scaleDown.setInterpolator(overshootInterpolator);
        scaleUp.setDuration(200);
        scaleUp.setInterpolator(overshootInterpolator);

        // Both sets were built with shareInterpolator false, so the overshoot applies only to the
        // scale child and the alpha child keeps its own default interpolator.
        fadeOutSet.addAnimation(alphaFadeOut);
        fadeOutSet.addAnimation(scaleDown);

        fadeInSet.addAnimation(alphaFadeIn);
        fadeInSet.addAnimation(scaleUp);

        fadeOutSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses the same positive-id test as setSelected to pick resources over drawables;
                // the swap points current at the image now showing, though the fade-in end
                // recomputes both pairs through updateState.
                if (nextResId > 0) {
                    // if use resources, just set next resource on fade out finished.
                    setImageResource(nextResId);
                    // swap next and current.
                    int temp = currentResId;
                    currentResId = nextResId;
                    nextResId = temp;
                    // start fade in.
                    startAnimation(fadeInSet);
                } else {
                    // if use drawables, just set next drawable on fade out finished.
                    setImageDrawable(nextDrawable);
                    // swap next and current.
                    Drawable temp = currentDrawable;
                    currentDrawable = nextDrawable;
                    nextDrawable = temp;

                    // start fade in.
                    startAnimation(fadeInSet);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeInSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before setSelected is called, because setSelected returns at once while
                // animating is true and the flipped state would never be drawn.
                animating = false;
                // select and unselect after animation.
                selected = !selected;
                setSelected(selected);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (currentResId > 0) {
            setImageResource(currentResId);
        } else {
            setImageDrawable(currentDrawable);
        }
    }

    /**
     * current gets the image for the given state and next the opposite one, e.g. true gives
     * current = selected image and next = unselected image; the id pair and the drawable pair
     * always change together.
     */
    private void updateState(boolean isSelected) {
        if (isSelected) {
            // update resources.
            currentResId = selectedResId;
            nextResId = unselectedResId;

            // update drawables.
            currentDrawable = selectedDrawable;
            nextDrawable = unselectedDrawable;
        } else {
            // update resources.
            currentResId = unselectedResId;
            nextResId = selectedResId;

            // update drawables.
            currentDrawable = unselectedDrawable;
            nextDrawable = selectedDrawable;
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // A null listener returns early and leaves any earlier wrapped listener installed.
        if (listener == null) {
            return;
        }

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs right after the fade-out starts, so isSelected still
                // reports the old state inside onClick; the flag flips only when the fade-in ends.
                if (animating) {
                    return;
                }

                // play animation if animation enabled.
                startToggleAnimation();

                // process original onClick callback
                listener.onClick(v);
            }
        });
    }

    /**
     * When animation is disabled this does nothing, so in that case a click never changes the
     * selected state.
     */
    public void startToggleAnimation() {
        if (animated) {
            animating = true;

            // start fade out.
            startAnimation(fadeOutSet);
        }
    }

    /**
     * Copies the day ids into the ids used for the current state and sets the resource image
     * directly, with no check for an id of 0.
     */
    private void applyResources() {
        // update resource id.
        selectedResId = selectedResDay;
        unselectedResId = unselectedResDay;

        // update resources.
        updateState(selected);

        // update image.
        setImageResource(currentResId);
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public Drawable getUnselectedDrawable() {
        return unselectedDrawable;
    }
}
