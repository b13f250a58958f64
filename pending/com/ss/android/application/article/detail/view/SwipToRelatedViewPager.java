/*
 * A ViewPager that can play a one-time hint, nudging the content sideways and back to suggest
 * swiping, and that can refuse to intercept touches. startGuide starts the forward scroll,
 * computeScroll drives it frame by frame and queues the return leg, and onTouchEvent cancels it on
 * touch. Interception is off after setEnableScroll(false), or, inside NewDetailActivity, for any
 * gesture that begins while a comment detail is shown.
 */
package com.ss.android.application.article.detail.view;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailHelper;
import com.ss.android.application.article.detail.pager.DetailPagerFragment;
import com.ss.android.uilib.util.ViewUtils;

public class SwipToRelatedViewPager extends ViewPager {

    /**
     * Static, so the guide plays at most once per process across all instances, not once per
     * pager.
     */
    public static boolean hasShownGuide = false;

    private ScrollerCompat scroller;
    private DetailPagerFragment pagerFragment;
    private boolean isGuiding;
    private int guideDistance;
    private final int scrollDuration = 1500;

    /**
     * Two-leg guide: when the forward scroll to guideDistance ends with isGuiding still set, a
     * reverse scroll of the same length starts. When that ends at scrollX 0, the else branch
     * clears isGuiding. With 80 dp at density 2, that is 0 to 160 px and back, 1500 ms each.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(scroller == null) {
            return;
        }
        if(scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (getScrollX() > 0 && isGuiding) {
            scroller.startScroll(guideDistance, 0, -guideDistance, 0, scrollDuration);
            invalidate();
        } else {
            isGuiding = false;
        }
    }

    public SwipToRelatedViewPager(Context context) {
        super(context);
        initScroller();
    }

    public SwipToRelatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        scroller = ScrollerCompat.create(getContext());
        guideDistance = (int) ViewUtils.dpToPx(getContext(), 80);
    }

    public void startGuide() {
        // Needs a laid-out width so the scroll is visible. The flag is set before scrolling, so a
        // second call never replays it.
        if(!hasShownGuide && getWidth() > 0 && !isGuiding) {
            hasShownGuide = true;
            isGuiding  = true;
            scroller.startScroll(0, 0, guideDistance, 0, scrollDuration);
            invalidate();
        }
    }

    private boolean scrollEnabled = true;
    /** Set for a gesture that started over a shown comment detail; cleared on its ACTION_UP. */
    private boolean gestureBlocked;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled;
        if (getContext() instanceof NewDetailActivity) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                FragmentActivity fragmentActivity = (NewDetailActivity) getContext();
                // While a comment detail is shown on an ACTION_DOWN, paging is blocked for the
                // whole gesture; ACTION_UP lifts that block, not a setEnableScroll(false).
                if (CommentDetailHelper.isCommentDetailShown(fragmentActivity.getSupportFragmentManager())){
                    gestureBlocked = true;
                }
            }
        }
        if (MotionEvent.ACTION_UP == ev.getAction()){
            if (gestureBlocked){
                gestureBlocked = false;
            }
        }
        // Returning false leaves the gesture to child views instead of letting the pager claim the
        // swipe.
        if (!scrollEnabled || gestureBlocked) {
            handled = false;
        } else {
            handled = super.onInterceptTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch mid-guide jumps straight back to offset 0 rather than waiting for the return
        // leg.
        if(isGuiding) {
            if(pagerFragment != null) {
                pagerFragment.onPagerTouched();
            }
            isGuiding = false;
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
        return super.onTouchEvent(ev);
    }

    public void setPagerFragment(DetailPagerFragment fragment) {
        pagerFragment = fragment;
    }

    public void setEnableScroll(boolean enable) {
        scrollEnabled = enable;
    }

}
