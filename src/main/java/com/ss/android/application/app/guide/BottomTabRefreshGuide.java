/*
 * A guide that shows a tip over a bottom feed tab and lets GuideManager decide when it may appear,
 * so it does not collide with other guides. setTabView and attachTo must be called before showTip,
 * which returns early without a tab and registers with the manager only when the tip view accepts
 * the title. When the manager lets it show, canShow counts the display in GuideScheduler and
 * slides the tip in, and a worker thread then records in GuideSharedPrefs that the tip was seen
 * and reports a show event. The three dismiss methods differ only in the action and parameters
 * they report, and each reports only when a showing tip was actually hidden.
 */
package com.ss.android.application.app.guide;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents.AlertDismiss;
import com.ss.android.application.app.event.AppEvents.AlertShow;
import com.ss.android.application.app.bus.ClickCellEvent;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;

public class BottomTabRefreshGuide extends BaseGuide {
    private BottomTabMainActivity activity;
    private GuideTipView tipView;
    private FeedTabItemHolder tabView;
    private String alertTitle;

    /**
     * Clicking the tip dismisses it and reports the action "Click Guide".
     */
    public BottomTabRefreshGuide(BottomTabMainActivity activity) {
        super(activity);
        tipView = new GuideTipView(activity);
        this.activity = activity;
        tipView.setTipClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss("Click Guide");
            }
        });
    }

    /**
     * Returns true only if the tip was showing; the manager's hideGuide returns true for any
     * non-null guide after dismissing it and letting pending guides take the freed spot.
     */
    public boolean hideIfShowing() {
        if (tipView != null && tipView.isShowing()) {
            return GuideManager.getInstance().hideGuide(this);
        }
        return false;
    }

    public void attachTo(ViewGroup parent) {
        tipView.attachTo(parent);
    }

    public void setTabView(FeedTabItemHolder tabView) {
        this.tabView = tabView;
    }

    public void showTip(String title) {
        if (tipView == null) {
            return;
        }
        if (tabView == null) {
            return;
        }
        // The title is kept only when the tip view agreed to show it; showGuide then either
        // displays the guide or keeps it pending in the manager.
        if (tipView.show(tabView, title)) {
            this.alertTitle = title;
            GuideManager.getInstance().showGuide(this);
        }
    }

    @Override
    protected boolean canShow() {
        // Here canShow is the manager's display hook, not a pure check: it counts the display,
        // starts the slide-in and always returns true.
        GuideScheduler.getInstance().incrementShowCount();
        tipView.attachViews();
        Animation appear = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        appear.setStartOffset(0);
        tipView.animate(appear);
        // save show info
        ThreadPools.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                GuideSharedPrefs.getInstance().refreshTipShown.setValue(true);

                // post shown event
                AlertShow show = new AlertShow();
                show.mAlertId = "Refresh Click";
                show.combineEvent(activity.getStatParam(true));
                show.combineEvent(activity.getSourceParam());
                EventReporter.reportEvent(show);
            }
        });
        return true;
    }

    @Override
    protected void hide() {
        // Only a showing tip is animated out, and its views are removed when the slide-out ends,
        // not when it starts.
        if (tipView != null && tipView.isShowing()) {
            Animation disappear = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);
            disappear.setStartOffset(0);
            disappear.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipView.removeViewsDelayed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tipView.animate(disappear);
        }
    }

    /**
     * Reports a "Click Cell" dismissal with the stat and source parameters carried by the cell
     * event instead of the activity's.
     */
    public void dismissFromCell(ClickCellEvent event) {
        if (tabView == null) {
            return;
        }
        if (hideIfShowing()) {
            Logger.log("GuideTag", "hideTabTip successfully from " + event.source);
            AlertDismiss dismiss = new AlertDismiss();
            dismiss.mDismissAction = "Click Cell";
            dismiss.mAlertId = "Refresh Click";
            dismiss.combineEvent(event.eventParam);
            dismiss.combineEvent(event.sourceParam);
            EventReporter.reportEvent(dismiss);
        } else {
            Logger.log("GuideTag", "hideTabTip failed from " + event.source);
        }
    }

    public void dismiss(String action) {
        if (tabView == null) {
            return;
        }
        if (hideIfShowing()) {
            Logger.log("GuideTag", "hideTabTip successfully from " + tabView.getPosition());
            AlertDismiss dismiss = new AlertDismiss();
            dismiss.mDismissAction = action;
            dismiss.mAlertId = "Refresh Click";
            dismiss.combineEvent(activity.getStatParam(true));
            dismiss.combineEvent(activity.getSourceParam());
            EventReporter.reportEvent(dismiss);
        } else {
            Logger.log("GuideTag", "hideTabTip failed from " + tabView.getPosition());
        }
    }

    /**
     * Reports the dismissal as "Auto"; the log lines tie this path to an unsubscription.
     */
    public void dismissAuto() {
        if (tabView == null) {
            return;
        }
        if (hideIfShowing()) {
            AlertDismiss dismiss = new AlertDismiss();
            dismiss.mDismissAction = "Auto";
            dismiss.mAlertId = "Refresh Click";
            dismiss.combineEvent(activity.getStatParam(true));
            dismiss.combineEvent(activity.getSourceParam());
            EventReporter.reportEvent(dismiss);
            Logger.log("GuideTag", "hideTabTip successfully because of unsubscription");
        } else {
            Logger.log("GuideTag", "hideTabTip failed because of unsubscription");
        }
    }

    @Override
    protected GuidePosition getPosition() {
        return GuidePosition.BottomTabTip;
    }

    @Override
    protected Rect getAnchorRect() {
        // Null when there is no tip view; GuideManager then skips the overlap test, and only the
        // position can block this guide.
        Rect rect = tipView != null ? tipView.getTipBounds() : null;
        Logger.log("GuideTag", "guideRect = " + rect + "    guide = " + getClass().getSimpleName());
        return rect;
    }

}
