/*
 * Draws the divider drawable under each visible child of a RecyclerView, on top of the item
 * content. It is inset 16dp from each side inside the parent's padding.
 */
package com.ss.android.uilib.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 分割线
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private int insetStart;
	private int insetEnd;
	/**
	 * When false, the last visible child's divider runs the full width inside the padding and
	 * ignores both insets.
	 */
	private boolean insetLastDivider = true;

	public DividerItemDecoration(Context context) {
		divider = context.getResources().getDrawable(R.drawable.line_divider);
		insetStart = (int) ViewUtils.dpToPx(context, 16);
		insetEnd = (int) ViewUtils.dpToPx(context, 16);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft() + insetStart;
		int right = parent.getWidth() - parent.getPaddingRight() - insetEnd;

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// The divider starts just below the child's bottom margin and is as tall as the
			// drawable's intrinsic height. For example, a child bottom of 200 with margin 4 and
			// intrinsic height 1 gives bounds 204 to 205.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			if (i == childCount - 1 && insetLastDivider == false) {
				divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
			} else {
				divider.setBounds(left, top, right, bottom);
			}
			divider.draw(c);
		}
	}
}
