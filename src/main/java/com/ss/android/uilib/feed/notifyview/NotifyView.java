/*
 * A custom view that paints a filled background rectangle with one line of centered text, for use
 * as a notification banner. Colors, text style and size come from styled attributes or resource
 * defaults, and init applies them to the paint and a TextDrawable. show either draws the banner at
 * full width at once, or runs animators that widen the background from 30% to full width through
 * setAnimWidth while fading alpha from 0.8 to 1. onDraw uses the clipped, animated bounds while
 * that set runs and the whole view otherwise. Both paths rely on the size that onLayout caches.
 */
package com.ss.android.uilib.feed.notifyview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ss.android.commonbusiness.R;
import com.ss.android.uilib.base.TextDrawable;
import com.ss.android.uilib.util.ViewUtils;

public class NotifyView extends View {
    /**
     * Color resource ids, not color values; the constructor resolves them to colors.
     */
    private static final int defaultTextColor = R.color.white;
    private static final int defaultBgColor = R.color.C7_test;

    private TextDrawable textDrawable;
    private Paint paint;
    private Rect bounds;
    private AnimatorSet showAnimator;
    private String text;
    /**
     * Cached in onLayout and zero before the first layout, so a width ratio applied earlier yields
     * a width of 0.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Current background width in pixels during the widening animation, set by setAnimWidth.
     */
    private int animatedWidth;
    /**
     * Intrinsic text size, refreshed only by updateBounds; both draw paths use it to center the
     * text.
     */
    private int textWidth;
    private int textHeight;
    private int textSize;
    private int duration;
    private int textColor;
    private int bgColor;
    private int textStyle;

    public NotifyView(Context context) {
        this(context, null);
    }

    public NotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.bounds = new Rect();
        this.paint = new Paint();
        this.showAnimator = new AnimatorSet();
        this.text = "";
        // Stored in sp and passed straight to TextDrawable.setTextSize.
        this.textSize = 14;
        this.duration = 200;
        this.textColor = getResources().getColor(defaultTextColor);
        this.bgColor = getResources().getColor(defaultBgColor);

        if (null != attrs) {
            Resources resources = getResources();
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotifyView, defStyleAttr, 0);

            if (typedArray.hasValue(R.styleable.NotifyView_notifyTextColor)) {
                this.textColor = typedArray.getColor(R.styleable.NotifyView_notifyTextColor, resources.getColor(defaultTextColor));
            } else {
                this.textColor = resources.getColor(defaultTextColor);
            }
            if (typedArray.hasValue(R.styleable.NotifyView_notifyViewBgColor)) {
                this.bgColor = typedArray.getColor(R.styleable.NotifyView_notifyViewBgColor, resources.getColor(defaultBgColor));
            } else {
                this.bgColor = resources.getColor(defaultBgColor);
            }
            // In init, 1 selects a medium or bold face and 0 the default face; other values leave
            // the drawable's face as it is.
            this.textStyle = typedArray.getInt(R.styleable.NotifyView_notifyTextStyle, 0);
            // The attribute is read in pixels, with 14sp converted to pixels as the default, then
            // converted back so textSize stays in sp.
            this.textSize = ViewUtils.pxToSp(getContext(), (float) typedArray.getDimensionPixelSize(R.styleable.NotifyView_notifyTextSize, (int) ViewUtils.spToPx(getContext(), 14)));

            typedArray.recycle();
        }

        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(this.bgColor);
        paint.setStyle(Paint.Style.FILL);

        textDrawable = new TextDrawable(getContext());
        if (this.textStyle == 1) {
            // API 21 and later use the sans-serif-medium family; older versions get bold style
            // applied with a null typeface.
            if (Build.VERSION.SDK_INT >= 21) {
                textDrawable.setTypeface(Typeface.create("sans-serif-medium", 0));
            } else {
                textDrawable.applyStyle(null, 1);
            }
        } else if (this.textStyle == 0) {
            textDrawable.applyStyle(Typeface.DEFAULT, 0);
        }
        textDrawable.setTextSize((float) this.textSize);
        textDrawable.setTextColor(this.textColor);

    }

    private void updateBounds() {
        // The rectangle is centered horizontally. With viewWidth 1000 and animatedWidth 300,
        // padding is 350, so bounds run from 350 to 650 over the full height.
        int padding = (viewWidth - animatedWidth) / 2;
        bounds.set(padding, 0, padding + animatedWidth, viewHeight);
        textWidth = textDrawable.getIntrinsicWidth();
        textHeight = textDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The animated path applies only while showAnimator is running; after it ends, drawStatic
        // paints the full width.
        if (null != showAnimator && showAnimator.isRunning()) {
            drawAnimating(canvas);
        } else {
            drawStatic(canvas);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    private void drawAnimating(Canvas canvas) {
        canvas.drawRect(bounds, paint);
        // Clipping to the growing rectangle hides text outside it, so the text is revealed as the
        // background widens.
        canvas.clipRect(bounds);
        // Integer centering: on a 1000x120 view with text 200x40, the text is drawn at 400,40.
        canvas.translate((viewWidth - textWidth) / 2, (viewHeight - textHeight) / 2);
        textDrawable.draw(canvas);
    }

    private void drawStatic(Canvas canvas) {
        canvas.save();
        // This overwrites the shared bounds with the whole view; the next setAnimWidth recomputes
        // the animated rectangle.
        bounds.set(0, 0, viewWidth, viewHeight);
        canvas.drawRect(bounds, paint);
        canvas.translate((viewWidth - textWidth) / 2, (viewHeight - textHeight) / 2);
        textDrawable.draw(canvas);
    }

    public void show(boolean anim) {
        setVisibility(View.VISIBLE);
        if (anim) {
            // ObjectAnimator turns the property name AnimWidth into a reflective call to
            // setAnimWidth on every frame. Renaming that method stops the widening without any
            // error.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "AnimWidth", 0.3f, 1f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 1f);
            showAnimator.playTogether(animator, animator2);
            showAnimator.setInterpolator(new LinearInterpolator());
            showAnimator.setDuration(duration);
            showAnimator.start();
        } else {
            // With no animation the background spans the cached full width, which is 0 until the
            // view has been laid out.
            setAnimWidth(1f);
            invalidate();
        }
    }

    public void setAnimWidth(float ratio) {
        // The width is truncated by the int cast: a ratio of 0.3 on a 1000 px view gives 300.
        animatedWidth = (int) (viewWidth * ratio);
        updateBounds();
        invalidate();
    }

    public void setText(int textResourceId) {
        // Lookup failures such as an unknown id are swallowed and the current text stays.
        try {
            setText(getResources().getString(textResourceId));
        } catch (Throwable ignored) {
        }
    }

    public void setText(String text) {
        // null is ignored and keeps the old text; an empty string clears it.
        if (text == null) {
            return;
        }

        this.text = text;
        textDrawable.setText(text);
        // updateBounds refreshes the cached text size, so centering follows the new text.
        updateBounds();
        invalidate();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        textDrawable.setTextSize((float) this.textSize);
        updateBounds();
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textDrawable.setTextColor(this.textColor);
        updateBounds();
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        paint.setColor(this.bgColor);
        updateBounds();
        invalidate();
    }

    public void setDuration(int duration) {
        // The new duration applies from the next animated show.
        this.duration = duration;
        updateBounds();
        invalidate();
    }

    public String getText() {
        return text;
    }
}
