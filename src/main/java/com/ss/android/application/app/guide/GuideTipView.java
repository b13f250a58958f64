/*
 * Builds a tip bubble and its arrow as two separate views, places them above a feed tab item, and
 * adds them to or removes them from a parent container. Calls go in order: attachTo sets the
 * parent, show measures and places the views, then attachViews adds them. Removal happens through
 * removeViews, either directly or posted by removeViewsDelayed. The showing flag is set only when
 * anchored views are attached and cleared only on removal, so it is true from attachment until
 * removal.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class GuideTipView {
    public static final String TAG = "o";
    private ImageView arrowView;
    private TextView tipView;
    private ViewGroup parent;
    private float textX;
    private Context context;
    private boolean anchored = false;
    private Rect anchorRect;
    private boolean showing = false;

    public GuideTipView(Context context) {
        this.context = context;
        arrowView = new SSImageView(context);
        tipView = new TextView(context);
        tipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void attachTo(ViewGroup container) {
        parent = container;
        arrowView.setImageResource(R.drawable.video_tips_bubble_arrow);
    }

    /**
     * With textX 40.7, a measured tip of 200 by 60 and an anchor top of 1800, the result is (40,
     * 1740, 240, 1800). Before show has run, the parent's visible bottom stands in for the anchor
     * top.
     */
    public Rect getTipBounds() {
        Rect bounds = new Rect();
        if (parent != null) {
            parent.getGlobalVisibleRect(bounds);
        }

        int w = tipView.getMeasuredWidth();
        int h = tipView.getMeasuredHeight();
        int left = (int) textX;
        int top = (anchorRect != null ? anchorRect.top : bounds.bottom) - h;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * Returns false without placing anything when the holder or its item view is missing or the
     * item has zero width. If the item view is missing, anchorRect is left empty.
     */
    public boolean show(FeedTabItemHolder holder, String content) {
        if (holder == null) {
            return false;
        }

        anchored = false;

        tipView.setText(content);
        tipView.setBackgroundResource(R.drawable.video_tips_bubble);
        tipView.setTextColor(ContextCompat.getColor(context, R.color.c1));
        tipView.setTextSize(14);
        ViewUtils.setTextAppearanceCompat(context, tipView, R.style.FontRobotoMedium);
        tipView.setGravity(Gravity.CENTER);
        // A measure spec of 0 is UNSPECIFIED, so both views report their natural size for the
        // centring below.
        tipView.measure(0, 0);
        arrowView.measure(0, 0);

        anchorRect = new Rect();
        View view = holder.getItemView();
        if (view == null) {
            return anchored;
        }
        view.getGlobalVisibleRect(anchorRect);

        // Centres the tip over the item while keeping it at least 5px from the left. Item left
        // 300, width 200 and tip width 160 give 300 + 100 - 80 = 320. A tip wider than an item
        // near the left edge would go negative and is clamped to 5.
        textX = Math.max(5, anchorRect.left + holder.getItemView().getWidth() / 2 - tipView.getMeasuredWidth() / 2);
        float arrowX = Math.max(0, anchorRect.left + holder.getItemView().getWidth() / 2 - arrowView.getMeasuredWidth() / 2);
        if (holder.getItemView().getWidth() == 0) {
            return anchored;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = (int) ViewUtils.dpToPx(context, 9) + (int) context.getResources().getDimension(R.dimen.bottom_tab_height);
        arrowView.setLayoutParams(params);
        arrowView.setId(ViewUtils.generateViewId());
        arrowView.setX(arrowX);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // The tip's bottom margin stacks it on the arrow, then this 14dp bias pulls it down so the
        // bubble overlaps the arrow by that much.
        int bias = (int) ViewUtils.dpToPx(context, 14);
        params.bottomMargin = (int) ViewUtils.dpToPx(context, 9) + (int) context
                .getResources().getDimension(R.dimen.bottom_tab_height) + arrowView.getMeasuredHeight() - bias;
        tipView.setLayoutParams(params);
        tipView.setX(textX);

        anchored = true;

        return anchored;
    }

    public void attachViews() {
        if (parent == null) {
            return;
        }

        // Each view is removed before being added, because addView rejects a view that already has
        // a parent. The arrow is added last so it draws above the bubble.
        if (anchored) {
            parent.removeView(tipView);
            parent.addView(tipView);

            parent.removeView(arrowView);
            parent.addView(arrowView);

            showing = true;
        }
    }

    /**
     * If parent is null, the exception is swallowed and showing keeps its value.
     */
    public void removeViews() {
        try {
            parent.removeView(tipView);
            parent.removeView(arrowView);
            showing = false;
        } catch (Throwable t) {}
    }

    public void removeViewsDelayed() {
        if (parent == null) {
            return;
        }

        // Removal waits one millisecond on the parent's message queue instead of running inside
        // the animation callback.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeViews();
            }
        }, 1);
    }

    public void animate(Animation animation) {
        tipView.startAnimation(animation);
        arrowView.startAnimation(animation);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setTipClickListener(View.OnClickListener l) {
        if (tipView != null) {
            tipView.setOnClickListener(l);
        }
    }
}
