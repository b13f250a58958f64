/*
 * Shows the source header on a detail page: name, avatar, badge, follow button and a combined
 * follower/post count line. bindViews must run before bind. bind reads the subscription from the
 * DetailState's adFeedback field and the followed state from isAdShown. Both counts are kept in
 * fields, so setFollowing and adjustFollowerCount can shift the follower count by one and redraw
 * the line without a rebind.
 */
package com.ss.android.application.article.detail.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.detail.DetailState;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

public class SubscribeHolder {
    private Activity activity;
    private DetailState article;

    public View rootView;
    public SSImageView iconView;
    public ShiningView shiningView;
    public TextView titleView;
    public TextView followButton;
    public TextView countsView;
    public CircularProgressView progressView;

    private long followerCount;
    private long postCount;

    public SubscribeHolder(Activity activity) {
        this.activity = activity;
    }

    public void bindViews(View rootView) {
        // The field is set to the subscribe_layout child, but the lookups below search the
        // parameter, which shadows it, so they cover the whole passed-in view.
        this.rootView = rootView.findViewById(R.id.subscribe_layout);
        this.iconView = rootView.findViewById(R.id.subscribe_icon);
        this.shiningView = rootView.findViewById(R.id.shining_view);
        this.titleView = rootView.findViewById(R.id.subscribe_title);
        this.progressView = rootView.findViewById(R.id.loading_progress_view);
        this.followButton = rootView.findViewById(R.id.subscribe_follow);
        this.countsView = rootView.findViewById(R.id.follows_and_post_count);
    }

    public void bind(DetailState article) {
        if (article == null) {
            return;
        }

        this.article = article;

        SourceSubscription source = article.adFeedback;

        // With no subscription the header keeps whatever visibility it already had.
        if (source == null) {
            return;
        }

        // rootView is null when the layout has no subscribe_layout; nothing is drawn then.
        if (rootView == null) {
            return;
        }

        ViewUtils.setVisibilitySafely(rootView, View.VISIBLE);

        this.titleView.setText(source.getSourceName());
        // isAdShown drives three things together: "following" text, selected state and the C3_test
        // colour, otherwise "follow", unselected and white.
        this.followButton.setText(this.article.isAdShown ? R.string.subscribe_following : R.string.subscribe_follow);
        this.followButton.setSelected(this.article.isAdShown);
        this.followButton.setTextColor(this.article.isAdShown ? ContextCompat.getColor(activity, R.color.C3_test) : Color.WHITE);
        this.followerCount = source.getFollowCount();
        this.postCount = source.getPostCount();
        updateCounts(this.followerCount, this.postCount);
        ShiningViewUtils.bindAuthJson(shiningView, source.getAuthInfo());
        // The avatar load receives 15 dp converted to pixels for this activity, and pic_face as
        // its placeholder.
        GlideImageLoader2.loadImageWithPlaceholder(rootView.getContext(),
                source.getIconUrl(), iconView, (int) ViewUtils.dpToPx(activity, 15), 0, R.drawable.pic_face);

    }

    private void updateCounts(long followerCount, long postCount) {
        if (countsView == null || activity == null) {
            return;
        }
        // Negative counts are clamped only for display. For example, an unfollow at 0 stores -1
        // but shows 0.
        followerCount = Math.max(0, followerCount);
        postCount = Math.max(0, postCount);

        String followers = ArticleUtils.formatCount(activity, followerCount);
        String posts = ArticleUtils.formatCount(activity, postCount);
        // The format string receives the formatted follower count first and then the post count.
        String followersAndPosts = String.format(activity.getString(R.string.followers_count_and_posts_count), followers, posts);

        countsView.setText(followersAndPosts);
    }

    public void adjustFollowerCount(boolean followed) {
        // A follow adds one and an unfollow subtracts one. There is no lower bound here;
        // updateCounts clamps only the display.
        followerCount += (followed?1:-1);
        updateCounts(followerCount, postCount);
    }

    public void hide(){
        // Only a VISIBLE header becomes INVISIBLE; a GONE header stays GONE.
        if(rootView != null && rootView.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisibilitySafely(rootView, View.INVISIBLE);
        }
    }

    public void setVisibility(int visibility) {
        ViewUtils.setVisibilitySafely(rootView, visibility);
    }

    /**
     * Each call shifts the stored follower count by one, whatever the button showed before. It
     * then restyles the button the same way bind does and hides the progress view.
     */
    public void setFollowing(boolean following){
        adjustFollowerCount(following);
        followButton.setSelected(following);
        followButton.setTextColor(following ? ContextCompat.getColor(activity, R.color.C3_test) : Color.WHITE);
        followButton.setText(following ? R.string.subscribe_following : R.string.subscribe_follow);
        progressView.setVisibility(View.GONE);
    }
}
