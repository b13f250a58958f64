/*
 * Image view showing a "plus one" icon that pops in over an anchor view and then grows and fades
 * away. obtainForActivity finds or adds a frame layout on top of the activity content and one
 * animation view inside it. attachToGroup measures the view and adds it to a group. showAt moves
 * it above the anchor by changing its margins and starts the scale-in. The end of the scale-in
 * starts the scale-out and fade set, and the end of that set hides the view.
 */
package com.ss.android.application.article.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * viewWidth and viewHeight are static, so every instance shares the size from the most recent
 * attachToGroup measurement, and showAt uses it for centering.
 */
@SuppressLint("AppCompatCustomView")
public class DiggAnimationView extends SSImageView{
    private static int viewWidth = 0;
    private static int viewHeight = 0;
    int iconStyle = R.style.FontIcon_PlusOne;
    /**
     * Both scales pivot on the view's center. Scale-in runs from 0 to full size over 300ms with an
     * overshoot, and scale-out runs from 1 to 1.5 over 100ms alongside a 100ms fade.
     */
    ScaleAnimation scaleInAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    ScaleAnimation scaleOutAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
    AnimationSet animationSet = new AnimationSet(false);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2);
    private LinearInterpolator linearInterpolator = new LinearInterpolator();

    public DiggAnimationView(Context context) {
        super(context);
        initAnimations(context);
    }

    /**
     * Returns null for any group other than RelativeLayout, LinearLayout or FrameLayout. In a
     * LinearLayout the view starts GONE so it takes no space in the row, and elsewhere INVISIBLE.
     */
    public static DiggAnimationView attachToGroup(ViewGroup group) {
        DiggAnimationView view = null;
        if(isSupportedGroup(group)){
            view = new DiggAnimationView(group.getContext());
            view.setId(R.id.digg_animation_view);
            view.setVisibility(group instanceof LinearLayout?View.GONE:View.INVISIBLE);
            // Unspecified specs measure the view at its drawable's own size, and that size becomes
            // the fixed layout size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            viewWidth = view.getMeasuredWidth();
            viewHeight = view.getMeasuredHeight();
            // Plain layout params are passed in. showAt moves the view only if the params the
            // group keeps are margin params.
            group.addView(view, new ViewGroup.LayoutParams(viewWidth, viewHeight));
        }
        return view;
    }

    /**
     * Returns null when the activity is null or finishing. Repeated calls reuse the same decor
     * layer, found by id floating_decor, and the same view, found by id digg_animation_view_new.
     */
    public static DiggAnimationView obtainForActivity(Activity activity) {
        DiggAnimationView view = null;
        if (null!=activity && !activity.isFinishing()) {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            View possibleDecor = contentParent.findViewById(R.id.floating_decor);
            FloatingDecorView decor;
            if (possibleDecor instanceof FloatingDecorView) {
                decor = (FloatingDecorView) possibleDecor;
            } else {
                decor = new FloatingDecorView(activity);
                decor.setId(R.id.floating_decor);
                contentParent.addView(decor);
            }
            view = (DiggAnimationView) decor.findViewById(R.id.digg_animation_view_new);
            if (null == view) {
                view = attachToGroup(decor);
                if (null != view) {
                    // The id is set here, after attachToGroup gave it another one, so the lookup
                    // above finds this view next time.
                    view.setId(R.id.digg_animation_view_new);
                }
            }
        }
        return view;
    }

    private static boolean isSupportedGroup(ViewGroup root) {
        return root instanceof RelativeLayout || root instanceof LinearLayout || root instanceof FrameLayout;
    }

    private static class FloatingDecorView extends FrameLayout {
        public FloatingDecorView(Context context) {
            this(context, null);
        }

        public FloatingDecorView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FloatingDecorView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    private void initAnimations(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Fills displayMetrics, which showAt uses to turn dp offsets into pixels.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        scaleInAnimation.setInterpolator(overshootInterpolator);
        scaleInAnimation.setDuration(300);
        scaleOutAnimation.setInterpolator(linearInterpolator);
        scaleOutAnimation.setDuration(100);
        fadeOutAnimation.setDuration(100);
        // The set was made with shareInterpolator false, so scale-out keeps its linear
        // interpolator and the fade keeps its own.
        animationSet.addAnimation(scaleOutAnimation);
        animationSet.addAnimation(fadeOutAnimation);

        setImageDrawable(IconDrawableBuilder.getDrawable(context, iconStyle));

        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(animationSet);
            }
        });

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * dx and dy are dp offsets. With non-margin layout params nothing moves and no animation
     * starts.
     */
    public void showAt(View view, float dx, float dy) {
        final int ddx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dx, displayMetrics);
        final int ddy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dy, displayMetrics);
        int[] offset = new int[2];
        ViewUtils.getRelativeLocation(view, this, offset, false);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            // Center horizontally over the anchor and place just above it
            mlp.leftMargin += ddx + (view.getWidth() - viewWidth) / 2 - offset[0];
            // Moves the top up by the view's height and dy above the anchor's offset, then back
            // down by the anchor's top padding.
            mlp.topMargin += -offset[1] - viewHeight - ddy + view.getPaddingTop();
            setLayoutParams(mlp);
            startAnimation(scaleInAnimation);
        }
    }
}
