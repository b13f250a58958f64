/*
 * Shows a tip bubble anchored to a bottom feed tab by overriding AnchoredViewGuide hooks.
 * getGuideView inflates the me_tab_tip layout and wires the click, canShow records a show only
 * when the base class allows it, getPosition returns BottomTabTip, and isCancelable follows a
 * static flag. alertType is read both when showing and when clicking to tag events as
 * income_float.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents.NotifyEntranceClick;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.notification.init.NotificationModuleRegistry;
import com.ss.android.application.article.video.VideoResolutionParser;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams.NotifyBubbleClickEvent;
import com.ss.android.framework.statistic.event.StatEventParams.NotifyBubbleShowEvent;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.iconfont.IconFontTextView;

import java.text.DecimalFormat;

public class MeTabTipGuide extends AnchoredViewGuide {

    /**
     * Always BottomTabTip and never reassigned here; getPosition returns it.
     */
    private GuidePosition mPosition = GuidePosition.BottomTabTip;

    /**
     * Its current text is reported as the badge count when the bubble is clicked.
     */
    private IconFontTextView mTipText;
    private IconFontImageView mTipIcon;
    private DecimalFormat Nf0 = new DecimalFormat();
    public MeTabTipGuide(Context context, FeedTabItemHolder meTab, ViewGroup root) {
        super(context, meTab, root);
        Nf0.setMaximumFractionDigits(1);
    }

    @Override
    protected ViewGroup getGuideView() {
        // Inflated with a null parent, so layout params declared on the XML root are not applied
        // at this point.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.me_tab_tip, null);

        mTipText = (IconFontTextView) view.findViewById(R.id.text);
        mTipIcon = (IconFontImageView) view.findViewById(R.id.icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes first for every alert type; only the non-43 branch opens an
                // activity.
                hide();
                NotifyBubbleClickEvent event = new NotifyBubbleClickEvent();
                // Type 43 only tags the event. Any other value opens the activity class held in
                // NotificationModuleRegistry, using the guide's context.
                if (alertType == 43) {
                    event.alert_type = "income_float";
                } else {
                    Intent intent = new Intent(context, NotificationModuleRegistry
                            .notificationActivityClass);
                    context.startActivity(intent);

                }
                EventReporter.reportEvent(event);
                NotifyEntranceClick notifyEntranceClick = new NotifyEntranceClick();
                notifyEntranceClick.mEnterBy = "bubble";
                // Logged in is reported as 1, logged out as 0.
                notifyEntranceClick.mLoginStatus =
                        (SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0);
                notifyEntranceClick.mNotifyEntranceBadgeCount = mTipText.getText().toString();
                EventReporter.reportEvent(notifyEntranceClick);
                // The same entrance click is reported twice: once as itself and once in the form
                // built by buildV3Entrance with a null argument.
                EventReporter.reportEvent(notifyEntranceClick.buildV3Entrance(null));

            }
        });

        return view;
    }

    /**
     * Read by canShow and the click handler; 43 selects the income_float tag, and other values
     * leave alert_type unset.
     */
    private int alertType;

    @Override
    protected boolean canShow() {
        // The show count and show event are recorded only when the parent allows showing, and the
        // guide is shown only in that case.
        if (super.canShow()) {
            GuideScheduler.getInstance().incrementShowCount();

            NotifyBubbleShowEvent event = new NotifyBubbleShowEvent();
            if (alertType == 43) {
                event.alert_type = "income_float";
            }
            EventReporter.reportEvent(event);
            return true;
        }
        return false;
    }

    @Override
    protected GuidePosition getPosition() {
        return mPosition;
    }

    @Override
    public boolean isCancelable() {
        // Cancelable only while the static VideoResolutionParser.sAllowed flag is false.
        return !VideoResolutionParser.sAllowed;
    }

}
