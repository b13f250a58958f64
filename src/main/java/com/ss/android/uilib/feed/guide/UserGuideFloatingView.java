/*
 * A guide bubble built as a vertical LinearLayout holding an arrow image and a rounded text view;
 * arrowPosition 0 puts the arrow above the text and 1 puts it below. Appearance comes from XML
 * attributes or code defaults. setOption overwrites position, alignment, margin and text, then
 * calls initFromAttributes again, which rebuilds the children. After each rebuild a one-shot
 * pre-draw listener sets the pivot at the arrow. show() then scales the bubble up from that pivot
 * after a short delay and back down to GONE ten seconds later, and hide() cancels both animators
 * at once.
 */
package com.ss.android.uilib.feed.guide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ss.android.commonbusiness.R;

public class UserGuideFloatingView extends LinearLayout {


    /**
     * Values for setOption: arrowPosition 0 is top and 1 is bottom; arrowAlign 0 is left, 1 right
     * and 2 centre. arrowMargin goes to the left margin for align 0 and to the right margin for
     * align 1, and is ignored for 2.
     */
    public static class GuideOption {
        public int arrowPosition;
        public int arrowAlign;
        public int arrowMargin;
        public String text;
    }


    private int arrowPosition;
    private int arrowAlign;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowMarginLeft;
    private int arrowMarginRight;
    private int bgColor;
    private int textRadius;
    private int textColor;
    private int textPaddingLeft;
    private int textPaddingRight;
    private int textPaddingTop;
    private int textPaddingBottom;
    private String textContent;

    /**
     * These defaults are in dp and pass through dpToPx, except defaultTextSize, which is applied
     * in sp.
     */
    private final int defaultArrowWidth = 24;
    private final int defaultArrowHeight = 12;
    private final int defaultTextPaddingHorizontal = 12;
    private final int defaultTextPaddingVertical = 10;
    private final int defaultTextRadius = 6;
    private final int defaultTextSize = 14;

    private float textSize = defaultTextSize;


    private AppCompatImageView arrowView;
    private AppCompatTextView textView;
    /**
     * MATCH_PARENT is negative, so addTextView sets no maximum width until an attribute supplies
     * one.
     */
    private int textMaxWidthValue = ViewGroup.LayoutParams.MATCH_PARENT;

    public UserGuideFloatingView(Context context) {
        super(context);
        // No attribute set is read here, so the defaults are assigned in code. arrowPosition and
        // both arrow margins keep their field value of 0, which puts the arrow on top.
        arrowAlign = 2;
        arrowWidth = dpToPx(defaultArrowWidth);
        arrowHeight = dpToPx(defaultArrowHeight);
        bgColor = Color.parseColor("#0098f7");
        textRadius = dpToPx(defaultTextRadius);
        textColor = getResources().getColor(android.R.color.white);
        textPaddingLeft = dpToPx(defaultTextPaddingHorizontal);
        textPaddingRight = dpToPx(defaultTextPaddingHorizontal);
        textPaddingTop = dpToPx(defaultTextPaddingVertical);
        textPaddingBottom = dpToPx(defaultTextPaddingVertical);
        initFromAttributes(context, null);
    }

    public UserGuideFloatingView(Context context, AttributeSet attrs) {
        // These constructors take their values only from initFromAttributes. With attrs null, the
        // size and colour fields stay 0.
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public UserGuideFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }


    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Each missing attribute falls back to the same default the one-argument constructor
            // assigns.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserGuideFloatingView);

            arrowPosition = ta.getInt(R.styleable.UserGuideFloatingView_arrow_position, 0);
            arrowAlign = ta.getInt(R.styleable.UserGuideFloatingView_arrow_align, 2);
            arrowWidth = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_arrow_width, dpToPx(defaultArrowWidth));
            arrowHeight = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_arrow_height, dpToPx(defaultArrowHeight));
            arrowMarginLeft = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_arrow_margin_left, 0);
            arrowMarginRight = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_arrow_margin_right, 0);

            bgColor = ta.getColor(R.styleable.UserGuideFloatingView_bg, Color.parseColor("#0098f7"));
            // Read as a plain float and applied later in sp units.
            textSize = ta.getFloat(R.styleable.UserGuideFloatingView_text_size, defaultTextSize);
            textRadius = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_text_radius, dpToPx(defaultTextRadius));
            textColor = ta.getColor(R.styleable.UserGuideFloatingView_text_color, getResources().getColor(android.R.color.white));

            textPaddingLeft = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_text_padding_left, dpToPx(defaultTextPaddingHorizontal));
            textPaddingRight = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_text_padding_right, dpToPx(defaultTextPaddingHorizontal));
            textPaddingTop = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_text_padding_top, dpToPx(defaultTextPaddingVertical));
            textPaddingBottom = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_text_padding_bottom, dpToPx(defaultTextPaddingVertical));

            // Checked with hasValue so that an absent attribute keeps the MATCH_PARENT sentinel
            // rather than the fallback.
            if (ta.hasValue(R.styleable.UserGuideFloatingView_text_max_width)) {
                textMaxWidthValue = ta.getDimensionPixelSize(R.styleable.UserGuideFloatingView_text_max_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (ta.hasValue(R.styleable.UserGuideFloatingView_text_content)) {
                textContent = ta.getString(R.styleable.UserGuideFloatingView_text_content);
            }

            ta.recycle();
        }

        this.setOrientation(VERTICAL);
        // Children are rebuilt on every call, including those from setOption. The old arrow and
        // text view must go first, or they would be duplicated.
        removeAllViews();

        // Any arrowPosition other than 0 or 1 leaves the layout empty.
        if (arrowPosition == 0) {
            // at top
            addArrow(context, true);
            addTextView(context); // add textview
        } else if (arrowPosition == 1) {
            addTextView(context); // add textview
            addArrow(context, false);
        }

        // Removing first keeps a single registration when this runs again before the listener has
        // fired.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public void setOption(GuideOption option) {
        if (option == null) {
            return;
        }

        arrowPosition = option.arrowPosition;
        arrowAlign = option.arrowAlign;
        // Only the margin for the chosen side is set. The other keeps its earlier value, which
        // updatePivotX and addArrow ignore for that alignment.
        if (arrowAlign == 0) {
            arrowMarginLeft = option.arrowMargin;
        } else if (arrowAlign == 1) {
            arrowMarginRight = option.arrowMargin;
        }
        textContent = option.text;
        // Passing null skips the attribute read, so the fields just set are kept while the
        // children are rebuilt.
        initFromAttributes(getContext(), null);
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Unregisters itself so the pivot is set once per registration, after layout has given
            // a real width and height.
            getViewTreeObserver().removeOnPreDrawListener(this);
            // update pivotX and pivotY
            // pivot 是缩放时的锚点，因为我们这个高度不定的东西，要从特定位置展开。
            if (arrowPosition == 0) {
                updatePivotX();
                setPivotY(0);
            } else if (arrowPosition == 1) {
                updatePivotX();
                setPivotY(getHeight());
            }
            // Returning false cancels this draw pass, and the next frame draws with the pivot in
            // place.
            return false;
        }
    };

    private void updatePivotX() {
        if (arrowAlign == 0) {
            // The pivot sits at the arrow's centre: left margin 20 and arrow width 72 give 56. For
            // align 1, a width of 300 and right margin 10 give 300 - 10 - 36 = 254.
            setPivotX(arrowMarginLeft + arrowWidth * 0.5f);
        } else if (arrowAlign == 1) {
            setPivotX(getWidth() - arrowMarginRight - arrowWidth * 0.5f);
        } else if (arrowAlign == 2) {
            setPivotX(getWidth() * 0.5f);
        }
    }

    // 添加箭头，rotated表示是否翻转一下箭头。默认箭头是正对底部下。
    private void addArrow(Context context, boolean rotated) {
        arrowView = new AppCompatImageView(context);
        arrowView.setImageResource(R.drawable.vector_user_guide_arrow);
        // Rotated by 180 when the arrow sits above the text, so that it points upward.
        if (rotated) {
            arrowView.setRotation(180);
        } else {
            arrowView.setRotation(0);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        if (arrowAlign == 0) {
            // Gravity is set on the whole layout, so the text view is aligned to the same side as
            // the arrow.
            setGravity(Gravity.START);
            lp.leftMargin = arrowMarginLeft;
        } else if (arrowAlign == 1) {
            setGravity(Gravity.END);
            lp.rightMargin = arrowMarginRight;
        } else if (arrowAlign == 2) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
        addView(arrowView, lp);
    }

    private void addTextView(Context context) {
        textView = new AppCompatTextView(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // v21以上的字体就是medium咯。
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL), 0);
        } else {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(textColor);
        // Each side uses the bubble's own padding unless the text padding exceeds 12, as
        // resolvePadding decides.
        textView.setPadding(
                resolvePadding(getPaddingLeft(), textPaddingLeft),
                resolvePadding(getPaddingTop(), textPaddingTop),
                resolvePadding(getPaddingRight(), textPaddingRight),
                resolvePadding(getPaddingBottom(), textPaddingBottom));
        textView.setText(textContent);

        // Skips the negative MATCH_PARENT and WRAP_CONTENT sentinels, so only a real pixel width
        // caps the text.
        if (textMaxWidthValue >= 0) {
            textView.setMaxWidth(textMaxWidthValue);
        }

        // The rounded background sits on the text view alone, so the arrow drawable is not covered
        // by it.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(textRadius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(bg);
        } else {
            textView.setBackgroundDrawable(bg);
        }
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int resolvePadding(int pad1, int pad2) {
        // Compares against the raw number 12. The default 12 dp at density 3 is 36 px and wins,
        // while a 10 px text padding falls back to the view's own padding.
        return pad2 > defaultTextPaddingHorizontal ? pad2 : pad1;
    }

    private int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5 gives 17.
        return (int) ((dp * scale) + 0.5f);
    }

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Timings are in milliseconds, and both animators start in the same show() call. The bubble
     * grows from 300 to 600 ms, stays at full size, and shrinks from 10000 to 10300 ms.
     */
    final int animDuration = 300;
    final int showStartDelay = 300;
    final int hideStartDelay = 10000;
    private boolean showing = false;

    public void show() {
        // Repeated calls while showing do nothing.
        if (showing) {
            return;
        }
        showing = true;
        // Setting scale 0 before the view becomes visible keeps the bubble hidden during the 300
        // ms start delay.
        setScaleX(0);
        setScaleY(0);
        setVisibility(VISIBLE);

        showAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(animDuration);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                setScaleX(v);
                setScaleY(v);
                invalidate();
            }
        });
        showAnimator.setStartDelay(showStartDelay);
        showAnimator.start();

        hideAnimator = ValueAnimator.ofFloat(1f, 0f)
                .setDuration(animDuration);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                setScaleX(v);
                setScaleY(v);
                invalidate();
            }
        });
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the shrink ends, the view is removed from layout and both animators are
                // released.
                setVisibility(GONE);
                showAnimator = null;
                hideAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setStartDelay(hideStartDelay);
        hideAnimator.start();
    }

    public void hide() {
        if (showAnimator != null) {
            // isStarted is also true during the start delay, so a pending animation is cancelled
            // too.
            if (showAnimator.isStarted()) {
                showAnimator.cancel();
            }
        }
        showAnimator = null;
        if (hideAnimator != null) {
            if (hideAnimator.isStarted()) {
                // Cancelling also delivers onAnimationEnd to the hide listener, which sets GONE
                // and clears the fields, the same result as the lines below.
                hideAnimator.cancel();
            }
        }
        hideAnimator = null;
        setVisibility(GONE);
    }
}
