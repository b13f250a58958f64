/*
 * View that draws an unselected or a selected drawable centered inside its padding. On an animated
 * switch to selected, it shrinks the unselected drawable, grows the selected one with an overshoot
 * and sends a ring of ten dots outward. Measuring takes the larger intrinsic drawable size plus
 * padding, and layout fits both drawables into the icon size with their aspect ratio kept.
 * setSelectedAnimated builds three value animators that write the scale and dot fields, and onDraw
 * reads those fields on each frame. The firstDraw flag makes the next draw show only the current
 * drawable at full size, skipping the scaled path.
 */
package com.ss.android.uilib.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.bv.android.sdk.uilib.R;

public class AnimationImageWithCircleView extends View {
	// drawables for current mode.
	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;

	// running selection animation.
	private Animator animator;

	// selected or not in current mode.
	private boolean selected;

	/**
	 * While true, the next onDraw shows only the current drawable unscaled; set by the constructor
	 * and by non-animated changes in setSelectedAnimated, cleared after one draw.
	 */
	private boolean firstDraw = true;
	/**
	 * -1 means no limit: the icon fills the padded area.
	 */
	private int iconWidth = -1;
	private int iconHeight = -1;
	private int dotSize;
	private float circleEndDegrees;
	private float distanceStartPercent;

	// anim
	private OvershootInterpolator interpolator;
	/**
	 * Scale applied to the unselected drawable while selected; the animation runs it from 1 to 0.
	 */
	private float selectedScale;
	/**
	 * Scale applied to the selected drawable while selected; the animation runs it from 0 to 1
	 * after a 120 ms delay.
	 */
	private float unselectedScale;
	/**
	 * True only from the first dot animator update until that animator ends; onDraw draws the dot
	 * ring only then.
	 */
	private boolean animatingDots;
	private int dotRadius;
	private float dotAngle;
	private int dotOffset;

	// draw
	private Paint dotPaint;

	public AnimationImageWithCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		interpolator = new OvershootInterpolator(2);

		// Missing attributes keep their defaults: icon sizes -1, dot size, end angle and start
		// percent 0.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageWithCircleView, defStyleAttr, 0);
		if (typedArray != null) {
			iconWidth = typedArray.getDimensionPixelSize(R.styleable.AnimationImageWithCircleView_icon_width, -1);
			iconHeight = typedArray.getDimensionPixelSize(R.styleable.AnimationImageWithCircleView_icon_height, -1);
			dotSize = typedArray.getDimensionPixelSize(R.styleable.AnimationImageWithCircleView_circle_dot_size, 0);
			circleEndDegrees = typedArray.getFloat(R.styleable.AnimationImageWithCircleView_circle_end_degrees, 0);
			distanceStartPercent = typedArray.getFloat(R.styleable.AnimationImageWithCircleView_circle_distance_start_percent, 0);
			typedArray.recycle();
		}

		// With selectedScale 0 and unselectedScale 1, a selected state drawn without animation
		// hides the unselected drawable and shows the selected one at full size.
		selectedScale = 0;
		unselectedScale = 1;
		dotAngle = 0;

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(context.getResources().getColor(R.color.setting_alt_text_selected));
	}

	public AnimationImageWithCircleView(Context context) {
		this(context, null);
	}

	public AnimationImageWithCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Fills only a drawable that is still null, so a drawable set earlier, here or by
	 * setDrawables, is kept; requestLayout then remeasures and rebounds both.
	 */
	public void setDrawableResources(int selectedRes, int unselectedRes, boolean withAnim) {
		if (unselectedDrawable == null) {
			unselectedDrawable = getContext().getResources().getDrawable(unselectedRes);
		}
		if (selectedDrawable == null) {
			selectedDrawable = getContext().getResources().getDrawable(selectedRes);
		}
		requestLayout();
	}

	public void setDrawables(Drawable selectedDrawable, Drawable unselectedDrawable, boolean withAnim) {
		this.unselectedDrawable = unselectedDrawable;
		this.selectedDrawable = selectedDrawable;
		requestLayout();
	}

	public void setIconSize(int width, int height) {
		iconWidth = width;
		iconHeight = height;
		requestLayout();
	}

	/**
	 * Only stores the values; the next animated selection in setSelectedAnimated reads them.
	 */
	public void setCircleParams(int dotSize, float circleEndDegrees, float distanceStartPercent) {
		this.dotSize = dotSize;
		this.circleEndDegrees = circleEndDegrees;
		this.distanceStartPercent = distanceStartPercent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measureDimension(getMinWidth(), widthMeasureSpec);
		int h = measureDimension(getMinHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Bounds are set only here, which is why every drawable or size setter calls requestLayout
		// before the new drawable can draw at the right size.
		layoutDrawable(unselectedDrawable, getWidth(), getHeight());
		layoutDrawable(selectedDrawable, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int cX = getWidth() >> 1;
		final int cY = getHeight() >> 1;
		if (firstDraw) {
			// draw only the drawable of the current state.
			if (selected) {
				if (selectedDrawable != null) {
					canvas.save();
					selectedDrawable.setAlpha(0xff);
					selectedDrawable.draw(canvas);
					canvas.restore();
				}
			} else {
				if (unselectedDrawable != null) {
					canvas.save();
					unselectedDrawable.setAlpha(0xff);
					unselectedDrawable.draw(canvas);
					canvas.restore();
				}
			}

			firstDraw = false;
		} else {
			// try draw selected and unselected drawable.
			if (selected) {
				// draw unselected drawable.
				if (unselectedDrawable != null) {
					canvas.save();
					// The scale pivots on the view center, so the drawable shrinks or grows in
					// place.
					canvas.scale(selectedScale, selectedScale, cX, cY);
					unselectedDrawable.setAlpha(0xff);
					unselectedDrawable.draw(canvas);

					canvas.restore();
				}

				// draw selected drawable.
				if (selectedDrawable != null) {
					canvas.save();
					canvas.scale(unselectedScale, unselectedScale, cX, cY);
					selectedDrawable.setAlpha(0xff);
					selectedDrawable.draw(canvas);

					canvas.restore();
				}

				if (animatingDots) {
					canvas.save();

					// Ten steps of 36 degrees cover the full 360. Each dot's center sits dotOffset
					// - dotRadius from the view center, so its outer edge touches dotOffset; e.g.
					// offset 30 and radius 4 put the center at 26.
					canvas.translate(cX, cY);
					canvas.rotate(dotAngle);
					for (int i = 0; i < 10; i++) {
						canvas.rotate(36);
						canvas.drawCircle(dotOffset - dotRadius, 0, dotRadius, dotPaint);
					}
					canvas.restore();
				}
			} else {
				// draw unselected drawable.
				if (unselectedDrawable != null) {
					canvas.save();
					unselectedDrawable.setAlpha(0xff);
					unselectedDrawable.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	private void layoutDrawable(Drawable drawable, int viewWidth, int viewHeight) {
		if (drawable != null) {
			int hPadding = getPaddingLeft() + getPaddingRight();
			int vPadding = getPaddingTop() + getPaddingBottom();
			int sw = viewWidth - hPadding;
			int sh = viewHeight - vPadding;
			// An icon size of -1, or one larger than the padded area, falls back to the area
			// itself.
			int pw = iconWidth == -1 || iconWidth > sw ? sw : iconWidth;
			int ph = iconHeight == -1 || iconHeight > sh ? sh : iconHeight;
			int dw = pw;
			int dh = ph;

			// e.g. a 100 x 60 area and a 24 x 24 drawable: aspect 1.67 is above 1, so dw = 60 and
			// the bounds become 20,0,80,60. A drawable without an intrinsic size stretches over
			// the whole area.
			if (drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
				float aspect = pw / (float) ph;
				float intrinsicAspect = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
				if (aspect > intrinsicAspect) {
					// area too wide: fit to height
					dw = (int) (intrinsicAspect * ph);
				} else if (aspect < intrinsicAspect) {
					// area too tall: fit to width
					dh = (int) (pw / intrinsicAspect);
				}
			}

			drawable.setBounds((getWidth() - dw) >> 1,
					(getHeight() - dh) >> 1,
					(getWidth() + dw) >> 1,
					(getHeight() + dh) >> 1);
		}
	}

	/**
	 * e.g. suggested 48 gives 40 under AT_MOST 40, 100 under EXACTLY 100 and 48 under UNSPECIFIED.
	 */
	private int measureDimension(int suggested, int spec) {
		int mode = MeasureSpec.getMode(spec);
		int size = MeasureSpec.getSize(spec);
		int result = suggested;

		switch (mode) {
			case MeasureSpec.UNSPECIFIED:
// Parent says we can be as big as we want. Just don't be smaller
// than suggested.
				result = suggested;
				break;

			case MeasureSpec.AT_MOST:
				if (suggested >= size) {
// Suggested size is bigger than max. We'll use max.
					result = size;
				} else {
// Suggested is smaller than max. Use suggested.
					result = suggested;
				}
				break;
			case MeasureSpec.EXACTLY:
				result = size;
				break;
		}

		return result;
	}

	private int getMinHeight() {
		// A missing drawable counts as 0.
		int h1 = selectedDrawable == null ? 0 : selectedDrawable.getIntrinsicHeight();
		int h2 = unselectedDrawable == null ? 0 : unselectedDrawable.getIntrinsicHeight();
		return (h1 > h2 ? h1 : h2) + getPaddingTop() + getPaddingBottom();
	}

	private int getMinWidth() {
		int w1 = selectedDrawable == null ? 0 : selectedDrawable.getIntrinsicWidth();
		int w2 = unselectedDrawable == null ? 0 : unselectedDrawable.getIntrinsicWidth();
		w1 = (w1 > w2 ? w1 : w2) + getPaddingLeft() + getPaddingRight();
		return w1;
	}

	/**
	 * Changes the flag and redraws without touching firstDraw or the scales, so the look depends
	 * on whatever those fields last held.
	 */
	public void setSelectedState(boolean selected) {
		this.selected = selected;
		invalidate();
	}

	/**
	 * Returns 500 when an animation was started and 0 otherwise, including when the state is
	 * unchanged or when switching to unselected.
	 */
	public int setSelectedAnimated(boolean selected, boolean withAnim) {
		if (this.selected == selected) {
			return 0;
		}
		this.selected = selected;
		// Without animation the next draw takes the plain path; with animation the scaled path is
		// used.
		firstDraw = !withAnim;

		// end() jumps a running animator to its final values and runs its end listeners, which
		// also clears animatingDots, before the new one is built.
		if (animator != null) {
			animator.end();
			animator = null;
		}

		// A view not yet laid out gives radius 0, which skips the animation; e.g. 80 x 60 content
		// gives radius 30.
		int w = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : 0;
		int h = getHeight() > 0 ? getHeight() - getPaddingTop() - getPaddingBottom() : 0;
		int circleRadius = (w < h ? w : h) >> 1;

		if (selected && withAnim && circleRadius > 0) {
			// Preset so the first frames still show the unselected drawable at full size and the
			// selected one hidden until its animator starts.
			selectedScale = 1;
			unselectedScale = 0;
			// create resize animator
			AnimatorSet animatorSet = new AnimatorSet();

			Animator scaleSelected = createSelectedScaleAnimator(1, 0, interpolator, 0, 100);
			Animator scaleUnselected = createUnselectedScaleAnimator(0, 1, interpolator, 120, 220);
			// Dots shrink from dotSize to 0, turn from 0 to circleEndDegrees and move out from
			// distanceStartPercent of the radius to the full radius over 400 ms.
			Animator radiusAnim =
					createDotAnimator(dotSize, 0,
							0, circleEndDegrees,
							(int) (circleRadius * distanceStartPercent), circleRadius,
							new DecelerateInterpolator(), 0, 400);
			animatorSet.playTogether(scaleSelected, scaleUnselected, radiusAnim);

			animator = animatorSet;
			animator.start();

			return 500;
		} else {
			invalidate();
		}

		return 0;
	}

	private Animator createSelectedScaleAnimator(final float start, final float end,
	                                             TimeInterpolator interpolator,
	                                             int startDelay, int duration) {
		// Animating 0 to 1 and mapping the result onto start..end lets the overshoot interpolator
		// push the fraction past 1, so the scale briefly goes beyond end.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float v = (float) valueAnimator.getAnimatedValue();
				selectedScale = start + (end - start) * v;
				// postInvalidateOnAnimation exists from API 16; older versions fall back to
				// postInvalidate.
				if (Build.VERSION.SDK_INT >= 16) {
					postInvalidateOnAnimation();
				} else {
					postInvalidate();
				}
			}
		});
		if (interpolator != null) {
			valueAnimator.setInterpolator(interpolator);
		}
		valueAnimator.setStartDelay(startDelay);
		valueAnimator.setDuration(duration);
		return valueAnimator;
	}

	private Animator createUnselectedScaleAnimator(final float start, final float end,
	                                               TimeInterpolator interpolator,
	                                               int startDelay, int duration) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float v = (float) valueAnimator.getAnimatedValue();
				unselectedScale = start + (end - start) * v;
				if (Build.VERSION.SDK_INT >= 16) {
					postInvalidateOnAnimation();
				} else {
					postInvalidate();
				}
			}
		});
		if (interpolator != null) {
			valueAnimator.setInterpolator(interpolator);
		}
		valueAnimator.setStartDelay(startDelay);
		valueAnimator.setDuration(duration);
		return valueAnimator;
	}

	private Animator createDotAnimator(final int start, final int end,
	                                   final float startAngle, final float endAngle,
	                                   final int startOffset, final int endOffset,
	                                   TimeInterpolator interpolator, int startDelay, int duration) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Set on each update rather than at start, so the ring appears from the animator's
				// first frame.
				animatingDots = true;
				float v = (float) valueAnimator.getAnimatedValue();
				dotRadius = (int) (start + (end - start) * v);
				dotAngle = startAngle + (endAngle - startAngle) * v;
				dotOffset = (int) (startOffset + (endOffset - startOffset) * v);
				invalidate();
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Dots stop being drawn from the next redraw after the animator ends.
				animatingDots = false;
			}
		});
		if (interpolator != null) {
			valueAnimator.setInterpolator(interpolator);
		}
		valueAnimator.setStartDelay(startDelay);
		valueAnimator.setDuration(duration);
		return valueAnimator;
	}

	public Drawable getSelectedDrawable() {
		return this.selectedDrawable;
	}

	public Drawable getUnselectedDrawable() {
		return this.unselectedDrawable;
	}
}
