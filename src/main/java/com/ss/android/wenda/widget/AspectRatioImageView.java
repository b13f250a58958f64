/*
 * Sizes its height from its width: the height spec becomes the width spec's size times the
 * aspectRatio attribute, exactly. For example, a width of 400 and a ratio of 0.5 give a height of
 * 200. A missing or non-positive ratio keeps the parent's height spec, and images are
 * center-cropped to fill the box.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;

public class AspectRatioImageView extends SSImageView {
	public float aspectRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
		try {
			// Index 0 of the styleable is read, and -1 is the default, which turns the ratio off.
			aspectRatio = a.getFloat(0, -1);
		} catch (Exception e) {
		} finally {
			a.recycle();
		}
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The product is truncated to int, so 333 wide at 0.5 gives 166.
		super.onMeasure(widthMeasureSpec, aspectRatio > 0 
		        ? MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) * aspectRatio), MeasureSpec.EXACTLY)
		        : heightMeasureSpec);
	}
}
