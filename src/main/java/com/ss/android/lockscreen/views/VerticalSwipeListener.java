package com.ss.android.lockscreen.views;

/**
 * SwipeView reports only upward drags, and only while its vertical scroll is zero.
 */
public interface VerticalSwipeListener {
		/**
		 * comes while a vertical drag moves in swipe view
		 * 
		 *@param ownTouch
		 *  true when the swipe view is not scrolled horizontally
		 */
		public void onVerticalDrag(boolean ownTouch, int diffY, boolean isVerticalTouch);

		/**
		 * comes when vertical drag is released in swipe view
		 * 
		 *@param ownTouch
		 *  true for a fast fling
		 */
		public void onVerticalRelease(boolean ownTouch, boolean doAction, float finalY, boolean
				isVerticalRelease);
	}
