/*
 * Draws a bitmap inside the view, optionally inset by a border, and sweeps a rotated, scaled
 * highlight image across it on a repeating loop. loadAttributes reads the XML settings and decodes
 * the highlight. updateSize, called from onSizeChanged and the setters, derives the drawing
 * rectangles, the start offset and the transform matrix from the view size. The animator set moves
 * shineOffset and invalidates, and onDraw paints the background and then the highlight with SCREEN
 * blending at that offset. startShining and stopShining share the animating flag and the cached
 * animator, and size, visibility and detach events start or stop the loop.
 */
package com.ss.android.uilib.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.AnimatorUtils;
import com.ss.android.uilib.util.ViewUtils;

public class ShiningView extends View {

    private Resources resources;
    private int viewWidth, viewHeight;
    /**
     * Size of the area inside the border; each falls back to the full view size when the border
     * would leave nothing.
     */
    private int viewWidth2, viewHeight2;
    private int strokeWidth;
    // 原始的背景图
    private Bitmap backgroundBitmap;
    // 高光的图
    private Bitmap shineBitmap;

    // 原始图的绘制区域
    private Rect mRect;
    // 高光图的绘制区域
    private Rect rect;
    // 原始图的绘制画笔
    private Paint imagePaint;
    private Paint paint;

    // 高光图的变换矩阵
    private Matrix matrix;

    //光影的宽度及高度
    private int shineWidth;
    private int shineHeight;

    private final PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    // 动态点的偏移量, init为-viewWidth, 往x轴正向变化, 直至=viewWidth停止一次动画
    float shineOffset = 0;

    // 是否处于循环动画中
    boolean animating = false;
    // 是否启用光影动画
    boolean shiningEnabled = true;

    private final int sweepDuration = 1500;
    private final int fadeDuration = 2000;

    // 动态点的尺寸及旋转角度
    private final float shineWidthRatio = 0.3f;
    private final float shineAngle = 27.f;
    private final float shineScale = 1.4f;

    // 边框宽度
    private int borderWidth = 0;
    private Drawable backgroundDrawable;

    public ShiningView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public ShiningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ShiningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    // 读取xml属性并初始化画笔
    public void loadAttributes(Context context, AttributeSet attrs) {
        resources = getResources();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShiningView);
            shiningEnabled = a.getBoolean(R.styleable.ShiningView_shiningEnabled, true);
            backgroundDrawable = a.getDrawable(R.styleable.ShiningView_backgroundImg);
            borderWidth = a.getDimensionPixelSize(R.styleable.ShiningView_border, 0);
            if (borderWidth < 0) {
                borderWidth = 0;
            }
            a.recycle();

            // Only a BitmapDrawable yields a bitmap; any other drawable leaves backgroundBitmap as
            // it was, and drawShine skips drawing while it is null.
            if (backgroundDrawable instanceof BitmapDrawable) {
                backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
            }
        }

        // If the highlight fails to decode, the paints and the matrix are not created and setup
        // stops here.
        shineBitmap = getResizeBackGroundBitmap();
        if (shineBitmap == null) {
            return;
        }
        // The stroke width of 1.5dp is converted to pixels and also shrinks the inner circle in
        // drawMask.
        strokeWidth = (int)ViewUtils.dpToPx(context, 1.5f);
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setDither(true);
        imagePaint.setFilterBitmap(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        matrix = new Matrix();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setBackgroundImg(int resId) {
        backgroundDrawable = resources.getDrawable(resId);
        if (backgroundDrawable instanceof BitmapDrawable) {
            backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
        }
        updateSize(viewWidth, viewHeight);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth < 0 ? 0 : borderWidth;
        // Re-running updateSize with the stored size rebuilds the rectangles for the new border;
        // before the first size change the stored size is 0, so that call returns at once.
        updateSize(viewWidth, viewHeight);
        invalidate();
    }

    public void setShiningEnabled(boolean enabled) {
        // Returns early when nothing changes, so an already enabled view does not restart its
        // sweep.
        if (shiningEnabled == enabled) {
            return;
        }
        shiningEnabled = enabled;
        if (!enabled) {
            stopShining();
        } else {
            startShining();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMask(canvas);
        drawShine(canvas);
    }

    private void drawMask(Canvas canvas) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
        // A border of at least half the width is reset to 0 before the inner circle is drawn.
        // Example: width 100, border 5 and stroke 3 give an inner radius of 50 − 5 − 3 = 42.
        if (viewWidth / 2 - borderWidth <= 0) {
            borderWidth = 0;
        }
        // 内圈
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - borderWidth - strokeWidth, paint);
    }

    private void drawShine(Canvas canvas) {
        // Both bitmaps and both rectangles must exist, and the rectangles appear only once
        // updateSize has run with a positive size.
        if (backgroundBitmap == null || shineBitmap == null || backgroundBitmap.isRecycled() || shineBitmap.isRecycled() || mRect == null || rect == null) {
            return;
        }

        // 画背景图
        imagePaint.setXfermode(null);
        canvas.drawBitmap(backgroundBitmap, null, mRect, imagePaint);

        if (!shiningEnabled) {
            return;
        }

        // 绘制光影
        imagePaint.setXfermode(screenMode);
        // save and restore keep the matrix's rotation and scale from affecting anything drawn
        // after this view.
        canvas.save();
        canvas.concat(matrix);
        // offsetTo moves only the rectangle's position, so its width stays shineWidth.
        rect.offsetTo((int) shineOffset, 0);
        canvas.drawBitmap(shineBitmap, null, rect, imagePaint);
        // 恢复到初始坐标系
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateSize(w, h);
        startShining();
    }

    private void updateSize(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // 整个View尺寸
        viewWidth = w;
        viewHeight = h;
        // 除去边框后, 有效区域尺寸
        viewWidth2 = viewWidth - 2 * borderWidth;
        if (viewWidth2 <= 0) {
            borderWidth = 0;
            viewWidth2 = viewWidth;
        }
        viewHeight2 = viewHeight - 2 * borderWidth;
        if (viewHeight2 <= 0) {
            borderWidth = 0;
            viewHeight2 = viewHeight;
        }

        // 光影尺寸
        shineWidth = (int) (viewWidth * shineWidthRatio);
        shineHeight = viewHeight;

        // 动画的起始点
        shineOffset = -viewWidth;

        // 背景图的绘制区域
        mRect = new Rect(borderWidth, borderWidth, borderWidth + viewWidth2, borderWidth + viewHeight2);
        // 光影的绘制区域
        rect = new Rect(0, 0, shineWidth, shineHeight);
        rect.offsetTo((int) shineOffset, 0);

        // 对光影进行旋转和放大
        matrix.setRotate(shineAngle, viewWidth / 2, viewHeight / 2);
        matrix.postScale(shineScale, shineScale);
    }

    AnimatorSet shiningAnimator;

    private AnimatorSet getShiningAnimator() {
        // The cached set keeps the sweep range from when it was built; startShining clears it
        // through stopShining first, so each start uses the current width.
        if (shiningAnimator != null) {
            return shiningAnimator;
        }
        shiningAnimator = new AnimatorSet();

        ValueAnimator sweepAnimator = ValueAnimator.ofInt(-viewWidth, viewWidth);
        sweepAnimator.setDuration(sweepDuration);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shineOffset = (int) animation.getAnimatedValue();
                // Dividing by shineScale cancels the matrix scale. With viewWidth 200 and a value
                // of 200, the offset becomes about 142, which the 1.4 scale brings back to about
                // 199.
                shineOffset /= shineScale;
                invalidate();
            }
        });

        // 目前暂时不做透明度的变化, 仅作为两次扫光之间的间隔
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1.f);
        fadeAnimator.setDuration(fadeDuration);

        shiningAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Intentionally empty
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The set restarts itself after each sweep-and-pause round, which is what makes
                // the loop repeat, unless the enabled or animating flag has been cleared.
                if (!shiningEnabled || !animating) {
                    return;
                }
                shiningAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally empty
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally empty
            }
        });

        // A 1500 ms sweep runs, then the 2000 ms fade animator, which only fills the pause.
        shiningAnimator.play(sweepAnimator).before(fadeAnimator);

        return shiningAnimator;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Reads back the effective visibility, so any value other than VISIBLE stops the loop.
        if (getVisibility() != View.VISIBLE) {
            stopShining();
        } else {
            startShining();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShining();
    }

    public void stopShining() {
        if (shiningAnimator != null) {
            AnimatorUtils.cancelAnimatorSet(shiningAnimator);
            shiningAnimator = null;
        }
        animating = false;
    }

    public void startShining() {
        if (!shiningEnabled) {
            return;
        }

        // Without a size there is no sweep range, so starting waits for onSizeChanged.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        stopShining();

        animating = true;
        getShiningAnimator().start();
    }

    /**
     * 获取Bitmap用于高光效果
     */
    private Bitmap getResizeBackGroundBitmap() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half the width and height, a quarter of the pixels; the bitmap
        // is stretched into rect when drawn.
        opts.inSampleSize = 2;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_light, opts);
        } catch (Exception e) {
            // 解码失败时返回null
        }
        return bitmap;
    }
}
