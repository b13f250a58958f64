/*
 * Shows a guide view inside a container, placed at the bottom and centred horizontally on a feed
 * tab item, with a scale-up entry and a fade-out exit. Subclasses supply the view through
 * getGuideView, which is reached through viewHolder. canShow anchors the view and adds it, and
 * hide animates it out and removes it. The visible and animating flags stop the guide from being
 * shown again while it is on screen, and block both showing and hiding while an animation runs.
 * dismissAt and dismissDelayed send hiding through GuideManager and record a position, which the
 * dismiss listener receives when the fade-out ends.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.framework.Singleton;

public abstract class AnchoredViewGuide extends BaseGuide {

    /**
     * Position passed to dismissAt; it is handed to the listener when the fade-out finishes.
     */
    private int dismissPosition = 0;
    protected ViewGroup container;
    protected Rect anchorRect;
    protected Singleton<ViewGroup> viewHolder;
    protected FeedTabItemHolder feedItem;
    protected boolean visible;
    /**
     * True only while an entry or exit animation runs; canShow, dismissAt and hide do nothing
     * while it is set.
     */
    protected boolean animating;
    /**
     * Left margin of the guide in pixels, kept so that getAnchorRect can rebuild the guide's
     * bounds.
     */
    protected float offsetX = 0;
    protected Context animationContext;
    protected OnGuideDismissListener dismissListener;

    public AnchoredViewGuide(Context context, FeedTabItemHolder item, ViewGroup container) {
        super(context);
        animationContext = context;
        viewHolder = new Singleton<ViewGroup>() {
            @Override
            protected ViewGroup create() {
                return getGuideView();
            }
        };
        this.container = container;
        this.feedItem = item;
    }

    abstract protected ViewGroup getGuideView();

    /**
     * Measures the guide with unspecified specs (0, 0) to get its natural size, then centres it on
     * the anchor item. Example: an anchor with left 100 and width 80 and a guide 200 wide give 100
     * + 40 - 100 = 40. A guide 300 wide would give -10, which is clamped to 5. Returns false when
     * the item has no view or has not been measured yet.
     */
    public boolean anchorTo(FeedTabItemHolder item) {

        viewHolder.get().measure(0, 0);

        View anchor = item.getItemView();
        if (anchor != null) {
            if (anchorRect == null) {
                anchorRect = new Rect();
            }
            anchor.getGlobalVisibleRect(anchorRect);

            offsetX = Math.max(5, (anchorRect.left + anchor.getWidth() / 2 - viewHolder.get().getMeasuredWidth() / 2));

            if (anchor.getMeasuredWidth() == 0) {
                return false;
            }

            // Layout params are created only once, so the margin uses the offset from the first
            // successful call. Later calls update offsetX but do not move the view.
            FrameLayout.LayoutParams frameParams =
                    (FrameLayout.LayoutParams) viewHolder.get().getLayoutParams();
            if (frameParams == null) {
                frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameParams.gravity = Gravity.BOTTOM;
                // The bottom margin equals the bottom_tab_height dimension.
                int bottom = (int)viewHolder.get().getResources().getDimension(R.dimen.bottom_tab_height);
                frameParams.setMargins((int) offsetX, 0, 0, bottom);
                viewHolder.get().setLayoutParams(frameParams);
            }

            return true;
        }

        return false;
    }

    @Override
    protected Rect getAnchorRect() {
        anchorTo(feedItem);

        Rect guideRect = new Rect();
        ViewGroup rootView = viewHolder.get();
        Rect visibleContainerRect = new Rect();
        if (rootView != null && container != null) {
            container.getGlobalVisibleRect(visibleContainerRect);
            boolean visible = rootView.getGlobalVisibleRect(guideRect);
            if (!visible) {
                guideRect.left = (int)offsetX;
                guideRect.right = (int)(offsetX + rootView.getMeasuredWidth());
                guideRect.top = (anchorRect != null ? anchorRect.top : visibleContainerRect.bottom)
                    - rootView.getMeasuredHeight();
                guideRect.bottom = guideRect.top + rootView.getMeasuredHeight();
            }

            Logger.debug("GuideTag", "guideRect = " + guideRect + "    guide = " + getClass().getSimpleName());
        }

        return guideRect;
    }

    @Override
    protected boolean canShow() {
        if (container != null && !visible && !animating) {
            if (anchorTo(feedItem)) {
                visible = true;
                // Removing the view first means addView never gets a view whose parent is already
                // this container, and the re-added view becomes the container's last child.
                container.removeView(viewHolder.get());
                container.addView(viewHolder.get());
                Animation appearImageAnimation = AnimationUtils.loadAnimation(animationContext,
                        R.anim.scale_up);
                viewHolder.get().startAnimation(appearImageAnimation);
                appearImageAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    protected void prepareView() {
        viewHolder.get();
    }

    /**
     * Acts only when the guide is visible, idle and attached; the hiding itself is handed to
     * GuideManager.
     */
    public void dismissAt(int dismissPosition) {
        if (visible && !animating && this.container.indexOfChild(viewHolder.get()) >= 0) {
            this.dismissPosition = dismissPosition;
            GuideManager.getInstance().hideGuide(this);
        }
    }

    @Override
    protected void hide() {
        // Returns early unless the guide is visible, idle and still in the container, so repeated
        // calls during the fade-out do nothing.
        if (!visible || animating || container.indexOfChild(viewHolder.get()) < 0) {
            return;
        }

        Animation disappearAnimation = AnimationUtils.loadAnimation(animationContext, R.anim.fade_out);
        disappearAnimation.setStartOffset(0);
        viewHolder.get().startAnimation(disappearAnimation);
        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // visible stays true until the fade-out ends, so isShown keeps reporting the guide
                // as shown during the animation.
                visible = false;
                animating = false;
                container.removeView(viewHolder.get());
                if (dismissListener != null) {
                    dismissListener.onDismiss(dismissPosition);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void dismissDelayed(long delay) {
        // The runnable goes through dismissAt's checks when it runs, so it does nothing if the
        // guide is already hidden or still animating.
        viewHolder.get().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This schedules a dismissal with position 3 after the delay.
                dismissAt(3);
            }
        }, delay);
    }

    @Override
    public boolean isShown() {
        // Requires both the flag and actual membership in the container; the inherited shown field
        // is not consulted.
        return container.indexOfChild(viewHolder.get()) >= 0
                && visible;
    }

    public void setDismissListener(OnGuideDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnGuideDismissListener {
        void onDismiss(int dismissPosition);
    }

}
