/*
 * Draws a row of circular dots on top of an ImageView, filling the dot at selectedIndex with
 * selectedColor and the rest with unselectedColor. The colours come from DotIndicator attributes,
 * with colour resources as fallbacks. init then sets a 4 dp radius and spacing, fixes the height
 * to one dot diameter and builds both paints. count starts at 0, so nothing is drawn until it is
 * set.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

public class DotIndicator extends ImageView {

	protected Paint unselectedPaint;
	protected Paint selectedPaint;
	protected int count = 0;
	/**
	 * An index outside 0..count-1 highlights no dot.
	 */
	protected int selectedIndex = 0;

	protected int selectedColor;
	protected int unselectedColor;

	protected Context context;
	private int dotSpacing;
	private int dotRadius;
	private int dotHeight;

	public DotIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotIndicator, defStyle, 0);
		selectedColor = a.getColor(R.styleable.DotIndicator_selected_color,
				ContextCompat.getColor(this.context, R.color.dot_select_color));
		unselectedColor = a.getColor(R.styleable.DotIndicator_unselected_color,
				ContextCompat.getColor(this.context, R.color.dot_unselect_color));
		a.recycle();
		init();
	}

	protected void init() {
		dotSpacing = (int) (ViewUtils.dpToPx(context, 4));
		dotRadius = (int) (ViewUtils.dpToPx(context, 4));
		updateHeight();
		unselectedPaint = new Paint();
		unselectedPaint.setAntiAlias(true);
		unselectedPaint.setColor(unselectedColor);
		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(selectedColor);
		invalidate();
	}

	protected void updateHeight() {
		// The height is one diameter, so a 4 dp radius gives 8 dp.
		dotHeight = dotRadius * 2;
		this.setMaxHeight(dotHeight);
		this.setMinimumHeight(dotHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDots(canvas);
	}

	// Draws the row of dots centred horizontally in the view.
	protected void drawDots(Canvas canvas) {
		final int dotSpacing = this.dotSpacing;
		final int initX = this.dotRadius;
		final int initY = this.dotRadius;

		for (int i = 0; i < count; i++) {
			// Example with radius 4, spacing 4, count 3 and width 100 px: total 3*8 + 2*4 = 32, so
			// the centres fall at 38, 50 and 62. Each dot is centred at y = radius, along the top
			// edge.
			int allDotWidth = dotRadius * 2 * count + dotSpacing * (count - 1 >= 0 ? (count - 1) : 0);
			int offset = (dotRadius * 2 + dotSpacing) * i;
			int tx = getWidth() / 2 - allDotWidth / 2 + initX + offset;
			int ty = initY;
			if (i == selectedIndex) {
				canvas.drawCircle(tx, ty, dotRadius, selectedPaint);
			} else {
				canvas.drawCircle(tx, ty, dotRadius, unselectedPaint);
			}
		}
	}
}
