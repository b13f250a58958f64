/*
 * Drives the header of a native profile page: it fills a ProfileHeaderView from a
 * ProfileInfoModel, routes header clicks to ProfileSharePresenter and ProfileRouter, and ties the
 * header height to the collapsible ProfileScrollDownLayout beneath it. init must run first, since
 * it stores the host, views and scroll callback that the other methods use, and it registers a
 * layout listener that resizes the scroll range whenever the header changes height. bindProfile
 * then binds the data, and follow callbacks later adjust the cached follower count and rebind the
 * counts. Scroll offsets from the layout move the header and are forwarded to
 * ProfileScrollListener.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.backpress.BackPressListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.view.ProfileScrollDownLayout;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.uilib.ThrottledClickListener;

/**
 * Serves as the click listener handed to every header action, so all header taps arrive through
 * onSafeClick after the base class throttles them.
 */
public class ProfileHeaderPresenter extends ThrottledClickListener implements BackPressListener, FollowButton.FollowActionCallback {
    protected Context context;

    protected SocialAccountManager userManager;

    protected NativeProfileController host;
    protected ProfileSharePresenter profileActions;

    /**
     * Recomputed on each bindProfile by comparing the signed-in user id with the profile's id, and
     * decides which side actions and the follow button are shown.
     */
    protected boolean isSelf = false;

    protected ProfileHeaderView headerView;
    protected ProfileScrollDownLayout scrollDownLayout;

    protected ProfileInfoModel profileInfo;

    private ProfileScrollListener scrollCallback;

    protected EventParams statLogger;

    /**
     * Keeps the layout's maximum offset equal to the measured header height and scrolls by the
     * height difference so the visible content does not jump when the header grows or shrinks.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // Zero means no real layout has been seen yet, which marks the first pass.
                private int oldHeaderHeight = 0;

                @Override
                public void onGlobalLayout() {
                    int newHeaderHeight = headerView.getView().getHeight();
                    Log.d("ScrollTest", "newHeaderHeight = " + newHeaderHeight);

                    // Global layout fires for every layout pass, so an unchanged height returns
                    // early and leaves the scroll position alone.
                    if (oldHeaderHeight == newHeaderHeight) {
                        return;
                    }

                    scrollDownLayout.setMaxOffset(newHeaderHeight);
                    // Clears only the top padding and keeps the existing bottom padding.
                    scrollDownLayout.setPadding(0, 0, 0, scrollDownLayout.getPaddingBottom());

                    // initialize view
                    if (oldHeaderHeight == 0) {
                        // On the first measured height the layout is opened once so the whole
                        // header shows.
                        scrollDownLayout.open();
                    }

                    // animate heightChanged
                    if (newHeaderHeight > oldHeaderHeight && oldHeaderHeight > 0) {
                        // grow header
                        scrollDownLayout.scrollBy(0, oldHeaderHeight - newHeaderHeight);
                    }

                    // Shrinking is capped so the layout keeps at least 48dp of scroll: with
                    // scrollY of -300, 48dp equal to 144px and a drop from 500 to 400, maxDistance
                    // is 156 and the scroll is min(156, 100) = 100.
                    if (newHeaderHeight < oldHeaderHeight && oldHeaderHeight > 0) {
                        // shrink header
                        int maxDistance = (int) (Math.abs(scrollDownLayout.getScrollY())
                                - UIUtils.dip2Px(context, 48.0F));
                        scrollDownLayout.scrollBy(0, Math.min(maxDistance, oldHeaderHeight - newHeaderHeight));
                    }

                    // Growing from 400 to 500, for example, scrolls by -100 above; storing the
                    // height here makes the next pass compare against it.
                    oldHeaderHeight = newHeaderHeight;
                }
            };

    /**
     * Passes 300 to the throttling base class, which limits how often onSafeClick can be reached.
     */
    public ProfileHeaderPresenter() {
        super(300L);
    }

    public void init(NativeProfileController host,
                     ProfileScrollDownLayout scrollDownLayout,
                     ProfileHeaderView headerView,
                     ProfileScrollListener scrollCallback) {
        // Returns without storing anything when any required piece is missing, so every field
        // stays null and later calls that check isReady do nothing.
        if (host == null || host.getPage().getActivity() == null || scrollDownLayout == null
                || scrollCallback == null) {
            return;
        }

        this.host = host;
        this.scrollDownLayout = scrollDownLayout;
        this.context = host.getPage().getActivity();
        this.userManager = SocialAccountManager.getInstance();

        this.scrollCallback = scrollCallback;
        this.headerView = headerView;

        // The minimum offset equals the title bar height, so the collapsed layout stops below the
        // title bar.
        int minOffset = headerView.getView().getResources()
                .getDimensionPixelOffset(R.dimen.title_bar_height);

        scrollDownLayout.setMinOffset(minOffset);

        // Registers the height listener; it is never removed here.
        headerView.getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setStatLogger(EventParams statLogger) {
        this.statLogger = statLogger;
    }

    /**
     * Does nothing until init has set the host; a ProfileSharePresenter is created on the first
     * call and only given the new profile on later calls.
     */
    public void bindProfile(ProfileInfoModel profileInfo) {
        if (profileInfo == null || host == null) {
            return;
        }
        this.profileInfo = profileInfo;

        isSelf = SocialAccountManager.getInstance().getUserId() == this.profileInfo.getUserId();

        // bind values to header
        if (profileActions == null) {
            profileActions = new ProfileSharePresenter(this.profileInfo, host);
        } else {
            profileActions.setProfile(this.profileInfo);
        }

        // Runs after isSelf is updated because the follow button visibility depends on it.
        bindFollowButton();

        headerView.setStatsAction(profileInfo.getAvatarUrl(), profileInfo.getName(),
                profileInfo.getAuthType(), this);
        headerView.setLeftAction(isSelf, this);
        headerView.setActionButton(profileInfo.getVerify(), this);
        headerView.setDescription(profileInfo.getDescription());
        headerView.setRightAction(!isSelf, this);

        bindSupportText(profileInfo);
        bindCounts(profileInfo);

        // Leaves the header in its loading state; release is what calls hideLoading.
        headerView.showLoading();
    }

    protected void openEditProfile() {
        ProfileRouter.openAccountModify(host.getPage());
    }

    /**
     * When both liked and shared counts are zero or below, the text is cleared; otherwise both
     * formatted counts are filled into the profile_support_description string.
     */
    protected void bindSupportText(ProfileInfoModel profileInfo) {
        if (profileInfo.getSharedCount() <= 0 && profileInfo.getUserLikedCount() <= 0) {
            headerView.setUserName(null);
        } else {
            String likeCount = ArticleUtils.formatCount(profileInfo.getUserLikedCount());
            String shareCount = ArticleUtils.formatCount(profileInfo.getSharedCount());

            String incomeStr = String.format(
                    headerView.getView().getResources().getString(R.string.profile_support_description),
                    likeCount,
                    shareCount
            );
            // Finds where each count sits in the formatted text, using the last match for the
            // share count so it is not found inside the like count when both strings are equal.
            int likeIndex = incomeStr.indexOf(likeCount);
            int shareIndex = incomeStr.lastIndexOf(shareCount);
            SpannableStringBuilder builder =
                    new SpannableStringBuilder(incomeStr);

            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.C1_test)),
                    likeIndex,
                    likeIndex + likeCount.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.C1_test)),
                    shareIndex,
                    shareIndex + shareCount.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            headerView.setUserName(builder.toString());
        }
    }

    /**
     * Only checks the argument for null; the values shown are read from the stored profileInfo
     * field.
     */
    public void bindCounts(ProfileInfoModel profileInfo) {
        if (profileInfo == null) {
            return;
        }

        headerView.setOwnerAction(this.profileInfo.getPostCount(), this);
        headerView.setFollowerAction(this.profileInfo.getFollowingsCount(), this);
        headerView.setFollowingAction(this.profileInfo.getFollowersCount(), this);
    }

    @Override
    public void onSafeClick(View v) {
        // Each branch re-checks isReady because the header can be clicked before bindProfile has
        // run or after the profile is disabled.
        switch (v.getId()) {
            case R.id.profile_edit_btn:
                if (!isReady()) {
                    return;
                }
                openEditProfile();
                break;
            case R.id.profile_report_btn:
                if (!isReady()) {
                    return;
                }
                profileActions.shareProfileToTimeline();
                break;
            case R.id.profile_avatar:
                if (!isReady()) {
                    return;
                }

                profileActions.showAvatarLargeImage(headerView.getView());
                break;
            case R.id.profile_follower_item:
                if (!isReady()) {
                    return;
                }
                ProfileRouter.openFollowers(context, profileInfo);
                break;
            case R.id.profile_following_item:
                if (!isReady()) {
                    return;
                }
                ProfileRouter.openFollowings(context, profileInfo);
                break;
            case R.id.profile_post_item:
                if (!isReady()) {
                    return;
                }
                trackPostVisible();
                break;
            case R.id.shining_view:
                if (!isReady()) {
                    return;
                }
                profileActions.logHomepageVerify();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the associated view is a RecyclerView with a LinearLayoutManager.
     */
    private void trackPostVisible() {
        if (!isReady()) {
            return;
        }

        View view = scrollDownLayout.getAssociatedView();
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int itemCount = layoutManager.getItemCount();
                int pos = ((LinearLayoutManager) layoutManager)
                        .findLastCompletelyVisibleItemPosition();
                // A position of -1 means no item is fully visible, so the title is set and a
                // refresh requested only when a real item is on screen.
                if (pos >= 0 && itemCount > pos) {
                    host.setTitle("post");
                    host.onRefresh();
                }
            }
        }
    }

    /**
     * Returns true whenever the state's user id matches this profile, but updates the counts only
     * when the isSelf argument is true; that argument hides the field of the same name.
     */
    @Override
    public boolean onFollowChanged(boolean isSelf, FollowState info) {
        if (info == null || profileInfo == null || info.userId != profileInfo.getUserId()) {
            return false;
        }

        if (isSelf) {
            onFollowChanged(info);
        }
        return true;
    }

    @Override
    public void onFollowClick(FollowState info) {
        if (profileActions == null) {
            return;
        }
        profileActions.onPageEvent("rt_follow", "other_homepage_button");
    }

    /**
     * The isLogin flag is treated as the new following state here.
     */
    public void onFollowChanged(FollowState info) {
        if (profileInfo == null || info == null) {
            return;
        }

        // The follower count changes only on a real transition: following 10 and isLogin true
        // gives 11, while a repeated true leaves it at 11.
        if (!profileInfo.getIsFollowing() && info.isLogin) {
            profileInfo.setFollowersCount(profileInfo.getFollowersCount() + 1);
        } else if (profileInfo.getIsFollowing() && !info.isLogin) {
            profileInfo.setFollowersCount(profileInfo.getFollowersCount() - 1);
        }

        // Stored after the comparison above, so the next callback compares against this value.
        profileInfo.setIsFollowing(info.isLogin);
        bindCounts(profileInfo);
    }

    /**
     * CLOSED resets both scroll and fling deltas to zero, while OPENED reports a start and an end
     * straight after each other.
     */
    public void onScrollStatusChanged(ProfileScrollDownLayout.Status newStatus) {
        if (newStatus.equals(ProfileScrollDownLayout.Status.CLOSED)) {
            scrollCallback.onScrollDelta(0.0f);
            scrollCallback.onFlingDelta(0.0F);
        }

        if (newStatus.equals(ProfileScrollDownLayout.Status.OPENED)) {
            scrollCallback.onScrollStart();
            scrollCallback.onScrollEnd();
        }
    }

    /**
     * Builds a fresh FollowState from the profile, reusing the isLogin and isBound fields to carry
     * whether the profile is followed and following back.
     */
    protected void bindFollowButton() {
        if (profileInfo == null) {
            return;
        }

        FollowState state = new FollowState();
        state.isLogin = profileInfo.getIsFollowing();
        state.isBound = profileInfo.getIsFollowed();

        state.title = profileInfo.getName();
        state.link = profileInfo.getAvatarUrl();
        state.userId = profileInfo.getUserId();
        state.content = profileInfo.getDescription();
        state.enabled = profileInfo.isEnable();

        // The logger is created lazily so a logger set through setStatLogger before binding takes
        // precedence.
        if (statLogger == null) {
            statLogger = new EventParams(getClass());
        }
        statLogger.putString("position", "user_homepage");
        statLogger.putString("follow_source", "other_homepage_button");
        headerView.setFollowAction(state, this, statLogger, null);
        headerView.setFollowVisibility(!isSelf);
    }

    /**
     * Same as bindFollowButton but binds the caller's requested state instead of one built from
     * the profile.
     */
    public void onFollowButtonClicked(FollowState requestState) {
        if (profileInfo == null) {
            return;
        }

        if (statLogger == null) {
            statLogger = new EventParams(getClass());
        }
        statLogger.putString("position", "user_homepage");
        statLogger.putString("follow_source", "other_homepage_button");
        headerView.setFollowAction(requestState, this, statLogger, null);
        headerView.setFollowVisibility(!isSelf);
    }

    /**
     * Touch checks are delegated to the host; the host is null if init returned early.
     */
    public boolean canScrollAt(float x, float y) {
        return host.isTouchInsideContent(x, y) ;
    }

    /**
     * The offset runs from 0 collapsed to 1 open, and the header is moved up by the part of the
     * range that is collapsed.
     */
    public void onScrollOffset(float offset) {
        int maxOffset = scrollDownLayout.getMaxOffset();
        int minOffset = scrollDownLayout.getMinOffset();

        // With max 600, min 150 and offset 0.5, the header moves to -225; at offset 1 it sits at
        // 0.
        float translationY = (maxOffset - minOffset) * (offset - 1.0f);
        headerView.getView().setTranslationY(translationY);
        scrollCallback.onScrollDelta(offset);
        scrollCallback.onFlingDelta(offset);
    }

    public void onShow() {
        // do nothing here
    }

    /**
     * Also requires the profile to be enabled, so a disabled profile turns every header click into
     * a no-op.
     */
    protected boolean isReady() {
        return profileActions != null
                && headerView.getView() != null
                && scrollDownLayout != null
                && profileInfo != null
                && profileInfo.isEnable();
    }

    /**
     * Consumes the back press only when the share presenter reports that it closed an open image
     * viewer.
     */
    @Override
    public boolean onBackPressed() {
        return profileActions != null && profileActions.dismissImageViewer();
    }

    /**
     * Only hides loading; the listener and stored fields are kept.
     */
    public void release() {
        if (headerView != null) {
            headerView.hideLoading();
        }
    }
}
