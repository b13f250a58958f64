/*
 * Shows a plus-one font icon next to an anchor view and animates it: the icon pops in with an
 * overshoot, then grows and fades out, after which the base class's listener dismisses the popup.
 * show places the icon at the anchor's top end corner. playAnimation resizes the popup and then
 * builds and starts the two-step animation.
 */
package com.ss.android.uilib.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bv.android.sdk.detailaction.R;
import com.ss.android.iconfont.IconDrawableBuilder;

public class PlusOneAnimator extends AnchoredPopup<View> {

    private LinearInterpolator linearInterpolator = new LinearInterpolator();
    private OvershootInterpolator bounceInterpolator = new OvershootInterpolator(2);

    @Override
    protected void playAnimation(View contentView, Animator.AnimatorListener listener) {
        // The content view is the ImageView returned by createIconView, so this cast holds.
        this.playAnimation((ImageView) contentView, listener);
    }

    @Override
    protected View createContentView(Context context) {
        return createIconView(context);
    }

    public PlusOneAnimator(Context context) {
        super(context);

        // The popup starts at 12dp square; showAt uses that size for corner alignment before
        // playAnimation resizes it.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, context.getResources().getDisplayMetrics());
        setSize(px, px);
    }

    protected ImageView createIconView(final Context context) {
        final ImageView iconView = new ImageView(context);
        
        final Drawable icon = IconDrawableBuilder.build(
                context, R.style.FontIcon_PlusOne);
        iconView.setImageDrawable(icon);
        return iconView;
    }

    public void show(final View anchor) {
        // TOP | END puts the icon's top-right corner at the anchor's top-right corner in
        // left-to-right layouts, and its top-left at the anchor's top-left in right-to-left
        // layouts.
        this.show(anchor, Gravity.TOP | Gravity.END, 0, 0);
    }

    protected void playAnimation(final ImageView contentView, Animator.AnimatorListener listener) {
        // The popup is made 1.5 times the icon's measured height, so 20 px gives 30. An icon that
        // has not been measured (height 0) falls back to 50 px.
        int size = (int)((double) contentView.getMeasuredHeight() * 1.5);
        if (size == 0)
            size = 50;
        setSize(size, size);

        final Animator figureOut = ObjectAnimator
                .ofPropertyValuesHolder(contentView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1));
        figureOut.setDuration(300);
        figureOut.setInterpolator(bounceInterpolator);

        final Animator figureDisappear = ObjectAnimator
                .ofPropertyValuesHolder(contentView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.5f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.5f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
        figureDisappear.setDuration(100);
        figureDisappear.setInterpolator(linearInterpolator);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);
        // figureOut runs for 300 ms, scaling from 0 to 1 with overshoot tension 2. figureDisappear
        // then runs for 100 ms, scaling to 1.5 while fading to transparent. The listener fires
        // when the whole 400 ms set ends.
        animatorSet.play(figureDisappear).after(figureOut);
        animatorSet.start();
    }

}
