/*
 * Keeps an app bar from being moved by nested scrolls once a touch lands while a fling is still
 * running. A non-touch pre-scroll marks a fling as active. The next intercepted touch then sets
 * the block flag. While that flag is set, both nested-scroll callbacks skip the base behavior.
 * Stopping a nested scroll clears both flags, so blocking lasts until the next stop.
 */
package com.ss.android.uilib.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixedFlingBehavior extends AppBarLayout.Behavior {

	private boolean flingActive;
	private boolean blockScroll;

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
		return handleInterceptTouch(parent, child, ev);
	}

	public FixedFlingBehavior() {
		super();
	}

	public FixedFlingBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean handleInterceptTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
		// Reset first so that a touch arriving with no fling running lets scrolls through again.
		blockScroll = false;
		if (flingActive) {
			blockScroll =true;
		}
		return super.onInterceptTouchEvent(parent, child, ev);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
			int dy, int[] consumed, int type) {
		// Only fling-driven (non-touch) pre-scrolls mark the fling; touch pre-scrolls leave the
		// flag as it is.
		if (type == ViewCompat.TYPE_NON_TOUCH) {
			flingActive = true;
		}
		if (!blockScroll) {
			super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
		}
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed,
			int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		if (!blockScroll) {
			super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
					type);
		}
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
		super.onStopNestedScroll(coordinatorLayout, child, target, type);
		flingActive = false;
		blockScroll = false;
	}

}
