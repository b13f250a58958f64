/*
 * Epoxy controller that turns a FollowStatusList into one row per followed user, plus a load-more
 * footer while the list has more pages. The presenter pushes data and the footer status in through
 * setters and then calls requestModelBuild. Each build recreates the footer through the generated
 * helper. The footer's bind callback and the load-more listener connect scrolling back to the
 * presenter's next-page load. Tapping a row routes to the user's profile link.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelBoundListener;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.notification.epoxy.list.FooterLoadMoreListener;
import com.ss.android.application.article.notification.epoxy.list.NotificationListFooter;
import com.ss.android.application.article.notification.epoxy.list.NotificationListFooterModel;
import com.ss.android.application.social.FollowStatusList;
import com.ss.android.framework.statistic.context.EventParams;

public class FollowListController extends EpoxyController {
    private Context mContext;
    private FollowStatusList mList;
    private FooterLoadMoreListener mListener;
    /**
     * Footer state. 0 is idle and starts a load when the footer is bound, 2 is set after a failed
     * next-page load, and 1 is set when there is no network.
     */
    private int mFooterStatus;

    /**
     * Package-private so the generated helper can assign a fresh model before each build.
     * buildModels relies on it being non-null.
     */
    NotificationListFooterModel footer;

    public FollowListController(Context context) {
        this.mContext = context;
    }

    public void setFollowStatusList(FollowStatusList followStatusList) {
        this.mList = followStatusList;
    }

    public void setFooterStatus(int status) {
        this.mFooterStatus = status;
    }

    public void setFooterLoadMoreListener(FooterLoadMoreListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void buildModels() {
        // Until the presenter supplies a list, builds produce no rows and no footer.
        if (mList != null) {
            for (FollowUserInfo item : mList.items) {
                addModel(item);
            }

            // The footer is added only when the list reports more pages, so the last page shows no
            // footer.
            footer.setStatus(mFooterStatus)
                .setBoundListener(new OnModelBoundListener<NotificationListFooterModel, NotificationListFooter>() {
                    @Override
                    public void onModelBound(NotificationListFooterModel model, NotificationListFooter view,
                                     int position) {
                        // Load the next page as soon as an idle footer gets bound.
                        if (mFooterStatus == 0) {
                            // mListener must already be set at this point. The presenter's
                            // constructor installs it before any data arrives.
                            mListener.onLoadMore();
                        }
                    }
                })
                .setLoadMoreListener(mListener)
                .addIf(mList.hasMore, this);
        }
    }

    public FollowStatusList getData() {
        return mList;
    }

    /**
     * The model id is the message id, so Epoxy matches rows across rebuilds by message. The screen
     * name is parsed as HTML before display.
     */
    private void addModel(FollowUserInfo userInfo) {
        new FollowViewModel()
            .setId(userInfo.msgId)
            .setText(Html.fromHtml(userInfo.screenName))
            .setAvatar(userInfo.avatarUrl)
            .setLabel(userInfo.userVerify)
            .setFollowing(userInfo)
            .setContentListener(new FollowClickListener(userInfo.link, userInfo))
            .addTo(this);
    }

    /**
     * Per-row click handler that holds the row's profile link and user info for event parameters.
     */
    public class FollowClickListener implements View.OnClickListener {
        private String link;
        private FollowUserInfo item;

        public FollowClickListener(String link, FollowUserInfo item) {
            this.link = link;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Taps on rows with an empty link do nothing. An exception thrown while opening is
            // caught and ignored, so the tap has no further effect.
            if (!TextUtils.isEmpty(link)) {
                try {
                    openProfile(link);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Routes with an empty bundle. The tracking parameters record that the profile was opened
         * from the notification page, along with the user's name and avatar.
         */
        private void openProfile(String url) {
            Bundle bundle = new Bundle();
            EventParams eventParams = new EventParams(getClass());
            eventParams.putString("enter_from", "click_message");
            eventParams.putString("enter_profile_position", "notification_page");
            eventParams.putString("user_name", item.screenName);
            eventParams.putString("avatar_url", item.avatarUrl);
            UrlRouter.getInstance().openUrlWithBundle(mContext, url, bundle, eventParams);
        }
    }
}
