/*
 * Shows and hides a tip bubble above a bottom tab by driving a GuideTipView, and reports show and
 * dismiss analytics. The guide framework calls canShow, which attaches the tip's views, slides
 * them in and records a show. hide slides them out and removes them once the animation ends. Both
 * click paths go through hideIfShowing, which hands the guide to GuideManager, then clear the
 * shared shown flag and report the dismiss action. Both click paths do nothing until an anchor has
 * been set.
 */
package com.ss.android.application.app.guide;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.bus.ClickCellEvent;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.framework.statistic.event.EventReporter;

public class BottomTabGuide extends BaseGuide {
    private GuideTipView tip;
    /**
     * Used only as a gate for the click paths and for the tab position in their log lines.
     */
    private FeedTabItemHolder anchor;
    /**
     * Source of the animation resources and of the stat and source parameters merged into events.
     */
    private BottomTabMainActivity activity;

    public BottomTabGuide(BottomTabMainActivity ctx) {
        super(ctx);
        tip = new GuideTipView(ctx);
        activity = ctx;
    }

    /**
     * Views are removed only after the slide-out ends, and isShowing stays true until that removal
     * runs, so a second call during the animation starts the slide-out again.
     */
    @Override
    protected void hide() {
        if (tip == null || !tip.isShowing()) {
            return;
        }

        Animation decAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);
        decAnim.setStartOffset(0);
        decAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tip.removeViewsDelayed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tip.animate(decAnim);
    }

    /**
     * Returns true only when the tip was showing; the hiding itself is left to GuideManager.
     */
    public boolean hideIfShowing() {
        if (tip != null && tip.isShowing()) {
            GuideManager.getInstance().hideGuide(this);
            return true;
        }

        return false;
    }

    public void attachTo(ViewGroup container) {
        tip.attachTo(container);
    }

    public void setAnchor(FeedTabItemHolder view) {
        anchor = view;
    }

    /**
     * Never refuses: it counts the show, marks the guide shown, slides the views in and reports an
     * alert-show event before returning true. The views appear only if GuideTipView.show anchored
     * them and attachTo gave a parent, but the count and event are recorded either way.
     */
    @Override
    protected boolean canShow() {
        GuideScheduler.getInstance().incrementShowCount();
        shown = true;

        tip.attachViews();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        animation.setStartOffset(0);
        tip.animate(animation);

        AppEvents.AlertShow event = new AppEvents.AlertShow();
        event.mAlertId = "Video Tab";
        event.combineEvent(activity.getStatParam(true));
        event.combineEvent(activity.getSourceParam());
        EventReporter.reportEvent(event);

        return true;
    }

    /**
     * Unlike the tab path, which uses the activity's parameters, the dismiss event takes its
     * parameters from the clicked cell's event; shown is cleared only when a showing tip was
     * hidden.
     */
    public void hideFromCellClick(ClickCellEvent event) {
        if (anchor == null) {
            return;
        }

        boolean hidden = hideIfShowing();
        if (hidden) {
            shown = false;
            Logger.debug("GuideTag", "hideTabTip successfully from " + event.source);

            AppEvents.AlertDismiss dismiss = new AppEvents.AlertDismiss();
            dismiss.mDismissAction = "Click Cell";
            dismiss.mAlertId = "Video Tab";
            dismiss.combineEvent(event.eventParam);
            dismiss.combineEvent(event.sourceParam);
            EventReporter.reportEvent(dismiss);
        } else {
            Logger.debug("GuideTag", "hideTabTip failed from " + event.source);
        }
    }

    public void hideFromTabClick() {
        if (anchor == null) {
            return;
        }

        boolean hidden = hideIfShowing();
        if (hidden) {
            shown = false;
            Logger.debug("GuideTag", "hideTabTip successfully from " + anchor.getPosition());

            AppEvents.AlertDismiss dismiss = new AppEvents.AlertDismiss();
            dismiss.mDismissAction = "Click Tab";
            dismiss.mAlertId = "Video Tab";
            dismiss.combineEvent(activity.getStatParam(true));
            dismiss.combineEvent(activity.getSourceParam());
            EventReporter.reportEvent(dismiss);
        } else {
            Logger.debug("GuideTag", "hideTabTip failed from " + anchor.getPosition());
        }
    }

    @Override
    protected GuidePosition getPosition() {
        return GuidePosition.BottomTabTip;
    }

    /**
     * Returns the tip's own bounds rather than the anchor's, or null when there is no tip.
     */
    @Override
    protected Rect getAnchorRect() {
        Rect rect = null;
        if (tip != null) {
            rect = tip.getTipBounds();
        }
        Logger.debug("GuideTag", "guideRect = " + rect + "    guide = " + getClass().getSimpleName());

        return rect;
    }
}
