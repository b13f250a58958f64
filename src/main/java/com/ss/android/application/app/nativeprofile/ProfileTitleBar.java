/*
 * Drives a profile page's top bar. bindViews finds the views, sets up the back button and sizes
 * the scroll range. updateProfile then fills in the avatar, name, verify badge, share action and
 * follow button from a ProfileInfoModel. The ProfileScrollListener callbacks slide the title block
 * and the follow button by a fraction of scrollRange. Most actions require isAvailable, so
 * setCallback and updateProfile must have run first. The follow button is kept hidden on the
 * user's own profile and when enabled is false.
 */
package com.ss.android.application.app.nativeprofile;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bytedance.common.utility.StringUtils;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

public class ProfileTitleBar implements ProfileScrollListener {
  ShiningView shiningView;
  SSImageView avatarView;
  View titleInfoView;
  TextView titleNameView;
  View backButton;
  SSImageView shareButton;
  CircularProgressView loadingView;

  /**
   * Starts at 48dp in bindViews and is replaced by the root view's height at the first pre-draw,
   * if that height is positive.
   */
  private int scrollRange;
  private ProfileHeaderPresenter followCallback;

  /**
   * Clearing this hides the follow button regardless of profile state.
   */
  protected boolean enabled = true;

  protected final boolean isSelf;
  protected Activity activity;
  protected NativeProfileController callback;
  protected ProfileInfoModel profileInfo;
  protected ProfileSharePresenter infoHelper;
  protected FollowButton followButton;

  public ProfileTitleBar(Activity activity, boolean isSelf) {
    this.activity = activity;
    this.isSelf = isSelf;
  }

  public void bindViews(final View rootView) {
    titleInfoView = rootView.findViewById(R.id.profile_title_info);
    backButton = rootView.findViewById(R.id.profile_back);
    shareButton = rootView.findViewById(R.id.profile_share_btn);
    avatarView = rootView.findViewById(R.id.avatar_icon);

    titleNameView = rootView.findViewById(R.id.profile_title_name);
    followButton = rootView.findViewById(R.id.title_bar_follow_btn);
    loadingView = rootView.findViewById(R.id.loading_progress_view);
    shiningView = rootView.findViewById(R.id.shining_view);
    followButton.setProgressView(loadingView);

    scrollRange = (int) ViewUtils.dpToPx(activity, 48);

    // One-shot listener: it removes itself on the first call and returns true so that the frame
    // still draws.
    rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (rootView.getHeight() > 0) {
          scrollRange = rootView.getHeight();
        }
        return true;
      }
    });

    setupBackButton();
  }

  public void setCallback(NativeProfileController callback) {
    this.callback = callback;
  }

  /**
   * A null info leaves the old profile in place. The avatar is loaded only when its URL is
   * non-empty, with a vector face as the placeholder.
   */
  public void updateProfile(ProfileInfoModel info) {
    if (info == null) {
      return;
    }
    profileInfo = info;

    updateInfoHelper(profileInfo);
    if (!StringUtils.isEmpty(info.getAvatarUrl())) {
      VectorDrawableCompat avatar = VectorDrawableCompat
          .create(activity.getResources(),
              R.drawable.vector_pic_face, null);
      GlideImageLoader2.loadImage(activity, info.getAvatarUrl(),
          avatarView, avatar);
    }
    ShiningViewUtils.bindAuthJson(shiningView, info.getVerify());
    titleNameView.setText(info.getName());
    setupShareButton();
    setupTitleClick();
    updateFollowButton(profileInfo);
  }

  /**
   * The follow button gets its own EventParams copy, marked with the homepage top-bar position and
   * source.
   */
  public void bindFollow(FollowState followState, EventParams eventParamHelper) {
    followButton.bindStatus(followState);
    EventParams eventParam = new EventParams(eventParamHelper, ProfileTitleBar.class);
    eventParam.putString("position", "user_homepage");
    eventParam.putString("follow_source", "user_homepage_topbar");
    followButton.setEventParamHelper(eventParam);
  }

  protected void updateFollowButton(ProfileInfoModel info) {
    if (!isFollowVisible()) {
      ViewUtils.setVisibility(followButton, View.GONE);
      return;
    } else {
      ViewUtils.setVisibility(followButton, View.VISIBLE);
    }
    // Copies the profile's follow flags, name, avatar, user id, description and enable flag into a
    // fresh FollowState for the button.
    FollowState state = new FollowState();
    state.isLogin = info.getIsFollowing();
    state.isBound = info.getIsFollowed();
    state.title = info.getName();
    state.link = info.getAvatarUrl();
    state.userId = info.getUserId();
    state.content = info.getDescription();
    state.enabled = info.isEnable();
    followButton.setTextColors(R.color.C3_test, R.color.C0_test);
    followButton.bindStatus(state);
    followButton.setFollowActionCallBackListener(followCallback);
  }

  /**
   * The share presenter is created once with the profile and the callback current at that moment;
   * later calls only swap the profile.
   */
  protected void updateInfoHelper(ProfileInfoModel info) {
    if (info == null) {
      return;
    }
    if (infoHelper == null) {
      infoHelper = new ProfileSharePresenter(profileInfo, callback);
    } else {
      infoHelper.setProfile(profileInfo);
    }
  }

  protected void setupShareButton() {
    // Clicks are throttled and ignored until the bar is available.
    shareButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSafeClick(View v) {
        if (!isAvailable()) {
          return;
        }
        infoHelper.shareProfile();
      }
    });
    ViewUtils.setVisibility(shareButton, View.VISIBLE);
  }

  public void setFollowCallback(ProfileHeaderPresenter callback) {
    this.followCallback = callback;
  }

  protected void setupBackButton() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (activity == null) {
          return;
        }
        activity.onBackPressed();
      }
    });
  }

  private void setupTitleClick() {
    titleInfoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isAvailable()) {
          return;
        }
      }
    });
  }

  protected void hideShareButton() {
    ViewUtils.setVisibility(shareButton, View.GONE);
  }

  /**
   * Switches to a text-only title: the share button and avatar are hidden, and the string is
   * rendered as HTML.
   */
  public void showTitleText(String string) {
    if (titleInfoView != null) {
      titleInfoView.setVisibility(View.VISIBLE);
    }
    hideShareButton();
    ViewUtils.setVisibility(avatarView, View.GONE);
    ViewUtils.setVisibility(titleNameView, View.VISIBLE);
    titleNameView.setText(Html.fromHtml(string));
  }

  @Override
  public void onScrollStart() {
    // Hides the title block while a scroll runs, but only if it is visible and the bar is
    // available.
    if (ViewUtils.isVisible(titleInfoView) && isAvailable()) {
      if (titleInfoView != null) {
        titleInfoView.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void onScrollDelta(float progress) {
    if (!isAvailable() || titleInfoView == null) {
      return;
    }

    // Progress outside 0 to 1 is ignored. For example, with a scrollRange of 144 px, a progress of
    // 0.5 moves the title down 72 px.
    if (progress > 1) {
      return;
    }

    if (progress < 0) {
      return;
    }

    int top = (int) (scrollRange * progress);
    titleInfoView.setTranslationY(top);
    ViewUtils.setVisibility(titleInfoView, View.VISIBLE);
  }

  @Override
  public void onScrollEnd() {
    if (!isFollowVisible()) {
      return;
    }

    ViewUtils.setVisibility(followButton, View.GONE);
  }

  @Override
  public void onFlingDelta(float progress) {
    if (!isFollowVisible()) {
      return;
    }

    // Unlike onScrollDelta, out-of-range progress is clamped, so 1.3 moves the button the full
    // scrollRange.
    if (progress > 1) {
      progress = 1;
    }

    if (progress < 0) {
      progress = 0;
    }

    int top = (int) (scrollRange * progress);
    followButton.setTranslationY(top);

    ViewUtils.setVisibility(followButton, View.VISIBLE);
  }

  /**
   * True only when the activity and callback are set and an enabled profile is loaded.
   */
  private boolean isAvailable() {
    return activity != null && callback != null && profileInfo != null && profileInfo.isEnable();
  }

  protected boolean isFollowVisible() {
    return isAvailable() && !isSelf && enabled;
  }

  /**
   * Null check because this can be called before bindViews has found the button.
   */
  void applyFollowState(NativeProfileRecommendCard nativeProfileRecommendCard) {
    if (followButton != null) {
      followButton.setClickInterceptor(nativeProfileRecommendCard);
    }
  }
}
