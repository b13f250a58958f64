/*
 * Contract for a profile header widget driven entirely through setters: a caller pushes in text
 * such as the name, description and counts, attaches click listeners for the header's actions,
 * switches a loading state on and off and gets the backing View.
 */
package com.ss.android.application.app.nativeprofile;

import android.view.View;

import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.statistic.context.EventParams;

public interface ProfileHeaderView {
    void showLoading();

    void setOwnerAction(long userId, View.OnClickListener listener);

    /**
     * Follow wiring combines the current FollowState, a callback for the follow action, event
     * params and a listener for a dismiss action.
     */
    void setFollowAction(
            final FollowState followState,
            FollowButton.FollowActionCallback callback,
            EventParams apparams,
            View.OnClickListener dismissAction);

    void setUserName(String userName);

    void setActionButton(String btnText, View.OnClickListener listener);

    void setStatsAction(
            String followingsCount,
            String followersCount,
            String platform,
            View.OnClickListener listener);

    void setLeftAction(boolean flag, View.OnClickListener listener);

    void hideLoading();

    void setDescription(String description);

    View getView();

    void setRightAction(boolean visible, View.OnClickListener listener);

    void setFollowerAction(long userId, View.OnClickListener listener);

    void setFollowingAction(long count, View.OnClickListener listener);

    void setFollowVisibility(boolean visible);
}
