/*
 * Profile header that inflates its own layout, caches its child views, and lets a caller fill it
 * through the ProfileHeaderView setters. Those setters cover the avatar, name,
 * post/following/follower counters, support line, description, certification and the follow, edit
 * and report buttons. Several setters also show or hide their section depending on whether the
 * input is empty. showLoading then chooses whether the info placeholder is visible from the
 * visibility of three of those sections, so it reflects whichever setters ran before it. Getters
 * expose the follow button, its group and arrow, the report button and the recommend-user stub for
 * outside wiring.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.ProfileHeaderView;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.social.FollowState;
import com.ss.android.coremodel.AuthorVerifyInfo;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.AutoCollapseTextView;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * native user profile header view
 *
 */
public class NativeProfileHeaderView extends RelativeLayout implements ProfileHeaderView {

  private SSImageView avatarView;
  private SSTextView nameView;

  private HeaderDynamicItem postItem;
  private HeaderDynamicItem followingItem;
  private HeaderDynamicItem followerItem;

  private FrameLayout supportInfoLayout;
  private TextView supportInfoView;

  private FollowButton followBtn;
  private TextView editBtn;
  private FrameLayout reportBtn;

  private TextView certificateView;
  private FrameLayout certificateLayout;
  private FrameLayout descriptionLayout;
  private AutoCollapseTextView descriptionView;
  private View followArrowLayout;
  private SSImageView followArrowView;
  private ShiningView shiningView;
  //user recommend layout
  public ViewStub recommendUserStub;

  private CircularProgressView progressView;
  private ViewGroup followBtnGroup;

  public NativeProfileHeaderView(Context context) {
    super(context);
    initViews(context);
  }

  public NativeProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    // Inflates with attachToRoot true, so the layout's views become direct content of this
    // RelativeLayout before the lookups below.
    LayoutInflater.from(context).inflate(R.layout.native_profile_header_normal, this, true);
    avatarView = findViewById(R.id.profile_avatar);
    nameView = findViewById(R.id.profile_name);
    postItem = findViewById(R.id.profile_post_item);
    followingItem = findViewById(R.id.profile_following_item);
    followerItem = findViewById(R.id.profile_follower_item);
    supportInfoLayout = findViewById(R.id.profile_support_info_layout);
    supportInfoView = findViewById(R.id.profile_support_info);
    followBtnGroup = findViewById(R.id.follow_btn_group);
    followBtn = findViewById(R.id.profile_follow_btn);
    progressView = findViewById(R.id.loading_progress_view);
    // Hands the loading spinner to the follow button and sets its two text colors before any state
    // is bound.
    followBtn.setProgressView(progressView);
    followBtn.setTextColors(R.color.C3_test, R.color.C0_test);

    followArrowView = findViewById(R.id.follow_arrow);
    followArrowLayout = findViewById(R.id.follow_arrow_layout);
    editBtn = findViewById(R.id.profile_edit_btn);
    shiningView = findViewById(R.id.shining_view);
    recommendUserStub = findViewById(R.id.recommend_user_layout_stub);
    certificateLayout = findViewById(R.id.profile_certificate_layout);
    certificateView = findViewById(R.id.profile_certificate);
    descriptionLayout = findViewById(R.id.profile_description_layout);
    descriptionView = findViewById(R.id.profile_description);
    // Limits the collapsible description to two lines.
    descriptionView.setMaxLines(2);
    reportBtn = findViewById(R.id.profile_report_btn);

  }

  /**
   * set posts count, and onClickListener
   *
   * @param postCount number
   */
  @Override
  public void setOwnerAction(long postCount, final OnClickListener listener) {
    // The count is formatted by ArticleUtils.formatCount; HeaderDynamicItem.setNum ignores an
    // empty result, so the old number would remain.
    postItem.setNum(ArticleUtils.formatCount(postCount));
    postItem.setOnClickListener(listener);
  }

  /**
   * set following count, and onClickListener
   *
   * @param followingCount number
   */
  @Override
  public void setFollowerAction(long followingCount, final OnClickListener listener) {
    // Writes to followingItem; the given listener replaces any earlier click listener on that
    // item.
    followingItem.setNum(ArticleUtils.formatCount(followingCount));
    followingItem.setOnClickListener(listener);
  }

  /**
   * set follower count, and onClickListener
   *
   * @param followerCount number
   * @param listener listener
   */
  @Override
  public void setFollowingAction(long followerCount, final OnClickListener listener) {
    // Writes to followerItem, the third counter in the header.
    followerItem.setNum(ArticleUtils.formatCount(followerCount));
    followerItem.setOnClickListener(listener);
  }

  /**
   * 静态数据
   */
  @Override
  public void setStatsAction(final String avatarUrl, String name, String name2,
      final OnClickListener listener) {
    // An empty URL leaves the current avatar untouched; otherwise the image loads asynchronously.
    if (!StringUtils.isEmpty(avatarUrl)) {
      GlideImageLoader2.loadDrawable(getContext(), avatarUrl,
          new GlideImageLoader2.DrawableCallback() {
            @Override
            public void onResult(boolean isSuccess, Drawable drawable) {
              // The click listener is attached only on a successful load, so a failed load leaves
              // the avatar without that listener.
              if (isSuccess && avatarView != null) {
                avatarView.setImageDrawable(drawable);
                avatarView.setOnClickListener(listener);
              }
            }
          });
    }

    // A null or empty name clears the text instead of keeping the previous one.
    nameView.setText(StringUtils.isEmpty(name) ? "" : name);
  }

  @Override
  public void setUserName(String text) {
    // Fills the support info line and shows its layout, or hides the layout for null or empty
    // text.
    if (!TextUtils.isEmpty(text)) {
      ViewUtils.setVisibilitySafely(supportInfoLayout, VISIBLE);
      supportInfoView.setText(text);
    } else {
      ViewUtils.setVisibilitySafely(supportInfoLayout, GONE);
    }
  }

  /**
   * set user description
   *
   * @param des des text
   */
  @Override
  public void setDescription(String des) {
    // Whitespace-only text counts as empty; the trim is used only for this check, and the
    // untrimmed text is what gets displayed.
    if (des == null || TextUtils.isEmpty(des.trim())) {
      ViewUtils.setVisibilitySafely(descriptionLayout, GONE);
    } else {
      ViewUtils.setVisibilitySafely(descriptionLayout, VISIBLE);
      descriptionView.setContent(des);
    }
  }

  /**
   * 用户关注
   *
   * @param followState     关注状态
   * @param callback        关注回调
   * @param eventParamHelper 事件参数
   */
  @Override
  public void setFollowAction(FollowState followState,
      FollowButton.FollowActionCallback callback, EventParams eventParamHelper, OnClickListener listener) {
    // The button state is bound first, then the callback and event parameters it uses when tapped.
    followBtn.bindStatus(followState);
    followBtn.setFollowActionCallBackListener(callback);
    followBtn.setEventParamHelper(eventParamHelper);
  }

  /**
   * 是否显示关注
   */
  @Override
  public void setFollowVisibility(boolean show) {
    ViewUtils.setVisibilitySafely(followBtn, show ? VISIBLE : GONE);
  }

  /**
   * 编辑入口
   */
  @Override
  public void setLeftAction(boolean showLeft, OnClickListener listener) {
    // The listener is attached even when the button is hidden.
    ViewUtils.setVisibilitySafely(editBtn, showLeft ? VISIBLE : GONE);
    editBtn.setOnClickListener(listener);
  }

  /**
   * 认证
   */
  @Override
  public void setActionButton(String authString, OnClickListener listener) {
    // The auth string is parsed once, and the same parsed info drives both the shining badge and
    // the certificate row.
    AuthorVerifyInfo authorVerifyInfo = ShiningViewUtils.parseAuthorInfo(authString);
    ShiningViewUtils.bindAuthInfo(shiningView, authorVerifyInfo);
    shiningView.setOnClickListener(listener);
    // The certificate row is shown only when auth_info is non-empty, and its text is set only in
    // that case.
    if (TextUtils.isEmpty(authorVerifyInfo.auth_info)) {
      ViewUtils.setVisibilitySafely(certificateLayout, GONE);
    } else {
      ViewUtils.setVisibilitySafely(certificateLayout, VISIBLE);
      certificateView.setText(authorVerifyInfo.auth_info);
    }
  }

  /**
   * set Right action
   *
   * @param show show right
   * @param listener listener
   */
  @Override
  public void setRightAction(boolean show, OnClickListener listener) {
    // Visibility follows show, while the listener is set in both cases.
    ViewUtils.setVisibilitySafely(reportBtn, show ? VISIBLE : GONE);
    reportBtn.setOnClickListener(listener);

  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void showLoading() {
    // The placeholder is visible if at least one of the certificate, description or support
    // layouts is visible; for example, a description alone keeps it visible, and it is hidden only
    // when all three are gone.
    if (certificateLayout.getVisibility() == GONE && descriptionLayout.getVisibility() == GONE
        && supportInfoLayout.getVisibility() == GONE) {
      ViewUtils.setVisibility(findViewById(R.id.profile_info_placeholder), View.GONE);
    } else {
      ViewUtils.setVisibility(findViewById(R.id.profile_info_placeholder), View.VISIBLE);
    }
  }

  @Override
  public void hideLoading() {
  }

  public View getFollowArrowLayout() {
    return followArrowLayout;
  }

  public SSImageView getFollowArrowView() {
    return followArrowView;
  }

  public FollowButton getFollowBtn() {
    return followBtn;
  }

  public ViewGroup getFollowBtnGroup() {
    return followBtnGroup;
  }

  public ViewStub getRecommendWrapperLayoutViewStub() {
    return recommendUserStub;
  }

  public FrameLayout getReportBtn() {
    return reportBtn;
  }
}
