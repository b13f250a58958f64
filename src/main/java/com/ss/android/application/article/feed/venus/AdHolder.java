/*
 * Builds a feed cell for a large-image video item whose bottom strip depends on a layout type read
 * once at construction from LayoutTypeHelper. The constructor inflates one of four ViewStub bottom
 * layouts and sets the isDefaultLayout and hasSourceLayout flags. onBeforeBind then finds the
 * bottom views and wires the action bar and author area according to those flags, and onAfterBind
 * sizes and loads the cover image. One throttled click listener handles taps on the follow
 * control, the author area and the avatar, and updateFollowState draws the follow control in one
 * of three styles chosen by the flags.
 */
package com.ss.android.application.article.feed.venus;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.feed.cell.helper.LayoutTypeHelper;
import com.ss.android.application.article.feed.view.FeedActionInfoLayoutView;
import com.ss.android.application.article.feed.view.FeedLargeImagelayoutVenusOptView;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.CircularImageView;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;

public class AdHolder extends FeedArticleItemView {

  // Views of the bottom layout
  public View sourceLayout;
  public CircularImageView sourceIcon;
  public TextView sourceName;
  public ShiningView shiningView;
  public View avatarInfoLayout;
  public View moreItem;
  public FeedActionInfoLayoutView actionInfoLayout;

  // The bottom layout types
  private boolean isDefaultLayout = true;
  /**
   * Only layout type 3 sets this; it decides whether sourceClickView is looked up and which follow
   * style updateFollowState draws.
   */
  private boolean hasSourceLayout = false;
  private TextView followButton;
  private ImageView followingPic;
  private View sourceClickView;

  private TextView titleView;
  /**
   * Fixed for the holder's lifetime, so the stub chosen at construction and the action style
   * chosen in onBeforeBind always agree.
   */
  private int layoutType;
  /**
   * Root of the inflated bottom stub; findBottomViews and onBeforeBind read every bottom view from
   * it, so it must be set before the first bind.
   */
  private View bottomLayout;

  public AdHolder(ViewGroup container, ArticleListAdapter adapter, Context context,
      ArticleItemActionCallback callback, int type) {
    super(container, adapter, context, callback, type);

    layoutType = LayoutTypeHelper.of(mContext).getLayoutType();
    // The horizontal cell padding in pixels is kept in mViewType; computeImageWidth subtracts it
    // once for each side.
    this.mViewType = context.getResources()
        .getDimensionPixelSize(R.dimen.venus_adjust_cell_horizon_padding);
    titleView = (TextView)mViewHolder.itemView.findViewById(R.id.cell_title_venus_opt);
    FeedViewBinder.applyFontStyle(titleView, R.style.venus_feed_video_regular,
        R.style.venus_feed_video_medium);
    // Must follow the layoutType assignment, because the stub to inflate is picked from it.
    inflateBottomLayout();
  }

  @Override
  public void onBeforeBind() {
    actionInfoLayout =
        (FeedActionInfoLayoutView) bottomLayout.findViewById(R.id.cell_info_stub);
    // findBottomViews returns early once sourceLayout is set, so later binds of a reused holder
    // keep the views found the first time.
    findBottomViews();

    ViewUtils.setVisibilitySafely(mLargeImageViews.footer, View.GONE);
    ViewUtils.setVisibilitySafely(mFooterViews.itemView, View.GONE);
    ViewUtils.setVisibilitySafely(actionInfoLayout, View.VISIBLE);

    // Types 1 and 3 get the horizontal action style and type 2 the vertical one; type 0 and
    // unknown types also get the horizontal style, but with false as the last argument. Only type
    // 3 wires sourceClickView, which findBottomViews looks up only when hasSourceLayout is true.
    if (layoutType == 1) {
      actionInfoLayout.bindAction("video_horizontal_action", this, true);
    } else if (layoutType == 3) {
      actionInfoLayout.bindAction("video_horizontal_action", this, true);
      sourceClickView.setOnClickListener(sourceClickListener);
    } else if (layoutType == 2) {
      actionInfoLayout.bindAction("video_vertical_action", this, true);
    } else {
      actionInfoLayout.bindAction("video_horizontal_action", this, false);
    }

    actionInfoLayout.bindFeed(this, mArticle, mFeedListener);

    ViewUtils.setVisibilitySafely(avatarInfoLayout, View.VISIBLE);
    FeedViewBinder.loadImage(mContext, mCellArticle.mAuthorAvatar, sourceIcon);
    ShiningViewUtils.bindAuthInfo(shiningView, mCellArticle.authorVerifyInfo);
    bindAuthorName(sourceName);
    bindSourceIcon();

    // The default layout shows the author block and hides the follow button until onSpecialMode
    // may swap them; the other layouts draw their follow control now.
    if (isDefaultLayout) {
      ViewUtils.setVisibilitySafely(sourceLayout, View.VISIBLE);
      ViewUtils.setVisibilitySafely(followButton, View.GONE);
    } else {
      bindFollowButton();
    }
    // moreItem is first assigned in bindTitleAndMore, which runs from onAfterBind, so on a
    // holder's first bind it can still be null here.
    if (moreItem != null) {
      moreItem.setOnClickListener(mOnStatusClickListener);
    }
  }

  @Override
  protected void onAfterBind() {
    // infoContainer is resolved lazily and is dereferenced on the next lines, so this call must
    // come first.
    inflateLargeImageLayout();
    mLargeImageViews.infoContainer.setVisibility(View.VISIBLE);
    mLargeImageViews.infoContainer.setClickable(false);
    // A freshly generated id is stored as the tag of infoContainer and set as the id of
    // extraContainer, which ties the two views together.
    int id = ViewUtils.generateViewId();
    mLargeImageViews.infoContainer.setTag(Integer.valueOf(id));
    mLargeImageViews.extraContainer.setId(id);

    // The height is derived from this width by ArticleStyleHelper, together with mCellArticle and
    // mSpacingBottom.
    int imageWidth = computeImageWidth();
    bindTitleAndMore();
    int imageHeight = ArticleStyleHelper.computeImageHeight(mCellArticle, imageWidth, mSpacingBottom);
    dispatchVideoVisible(true);

    if (mLargeImageViews.infoContainer != null) {
      mLargeImageViews.bindArticle(mArticle, mClickListener);
    }

    // Autoplay needs both a playable video and autoplay mode 2. In that case the cover takes
    // clicks and gets the touch listener; otherwise it is made non-clickable, so a reused holder
    // does not keep an earlier listener.
    boolean autoPlay = FeedViewBinder.isVideoPlayable(mCellArticle, mArticle)
        && AppData.getInstance().getVideoAutoplayMode() == 2;

    if (autoPlay) {
      mLargeImageViews.coverImage.setOnClickListener(mClickListener);
      mLargeImageViews.coverImage.setClickable(true);
      mClickListener.attachTouchListener(mLargeImageViews.coverImage);
    } else {
      mLargeImageViews.coverImage.setOnClickListener(null);
      mLargeImageViews.coverImage.setClickable(false);
    }

    // The cover height is set before loading, so loadLargeImage works with the same width and
    // height computed above.
    ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, imageHeight);
    ImageInfo imageInfo = mCellArticle.mLargeImage;

    // Clearing the drawable first keeps a reused cell from showing the previous cover while the
    // new image loads; the tag gives later code the ImageInfo for this article.
    mLargeImageViews.coverImage.setImageDrawable(null);
    mLargeImageViews.coverImage.setTag(com.alvabex.buzzvideo.R.id.tag_image_info, imageInfo);

    loadLargeImage(imageWidth, imageHeight);
  }

  @Override
  public void onClose() {
    super.onClose();

    // Reverses onSpecialMode, which in the default layout hides the author name and shows the
    // follow button.
    ViewUtils.setVisibilitySafely(sourceName, View.VISIBLE);
    if (isDefaultLayout) {
      ViewUtils.setVisibilitySafely(followButton, View.GONE);
    }

    actionInfoLayout.checkVisibility();
  }

  /**
   * Looks up the title and the more button again on every bind and sets the status click listener
   * on the more button.
   */
  protected void bindTitleAndMore() {
    titleView =
        (TextView) mViewHolder.itemView.findViewById(R.id.cell_title_venus_opt);
    bindFooterInfo(titleView);
    moreItem = mViewHolder.itemView.findViewById(R.id.cell_info_more_item);
    moreItem.setOnClickListener(mOnStatusClickListener);
  }

  @Override
  public boolean shouldShowItem(CellRef cellRef) {
    // The answer comes from actionInfoLayout.tryPlayBlast, so onBeforeBind must have set
    // actionInfoLayout before this is called.
    return actionInfoLayout.tryPlayBlast(this);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.feed_item_video_large_venus_opt;
  }

  @Override
  protected int getPlaceholderLayoutId() {
    return R.layout.opt_feed_item_article_right_image_new_venus;
  }

  private void bindSourceIcon() {
    // The cell is compact when the article's resolveState is 0; setCompactMode acts only in the
    // default layout.
    setCompactMode((mArticle.resolveState == 0));
    if (sourceIcon != null) {
      sourceIcon.setOnClickListener(sourceClickListener);
    }
  }

  private void bindFollowButton() {
    // Returns before any follow state is drawn when the bind has not yet produced an action layout
    // or an article.
    if (actionInfoLayout == null || mArticle == null) {
      return;
    }
    ViewUtils.setVisibilitySafely(sourceName, View.VISIBLE);
    updateFollowState(false);
    followButton.setOnClickListener(sourceClickListener);
  }

  /**
   * The cases fall through on purpose. On the follow button with hasSourceLayout false, the
   * listener follows the author and animates the new state. With hasSourceLayout true it goes on
   * to the source_layout case: an author not yet followed is followed, and an author already
   * followed (mUserSubscription 1) falls into the avatar case and opens the author. Each path
   * stops with a short toast when there is no network.
   */
  private ThrottledClickListener sourceClickListener = new ThrottledClickListener() {
    @Override
    public void onSafeClick(View view) {
      switch (view.getId()) {
        case R.id.source_follow:
          if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.show(R.string.ss_error_network_error, Toast.LENGTH_SHORT);
            return;
          }
          if (!hasSourceLayout) {
            mFeedListener.bindArticleActions(mArticle.article, null);
            updateFollowState(true);
            break;
          }
          // falls through
        case R.id.source_layout:
          if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.show(R.string.ss_error_network_error, Toast.LENGTH_SHORT);
            return;
          }
          boolean isSubscribed = (mArticle.article.mUserSubscription == 1);
          if (!isSubscribed) {
            mFeedListener.bindArticleActions(mArticle.article, null);
            updateFollowState(true);
            break;
          }
          // falls through
        case R.id.source_icon:
          // Jump type 0 hands the tap to onCellViewAction. Any other value reports it through
          // onCellEventTracked, with EventParams built from the listener's helper and this class.
          if (DisplaySettings.getInstance().getVideoAvatorClickJumpType() == 0) {
            mFeedListener.onCellViewAction(mArticle, view);
          } else {
            EventParams params =
                new EventParams((mFeedListener.getEventParamHelper()), AdHolder.class);
            mFeedListener.onCellEventTracked(mArticle, view, params);
          }
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void bindActionCount(DetailActionItemView actionView, long count) {
    // Passes false as the third argument for every count this cell shows.
    bindActionCount(actionView, count, false);
  }

  @Override
  public void setCompactMode(boolean compact) {
    // Does anything only in the default layout and only when an author view exists. compact true
    // shows the source and avatar blocks; compact false leaves their visibility as it is.
    if (!isDefaultLayout) {
      return;
    }
    if (sourceLayout == null && sourceIcon == null) {
      return;
    }
    if (compact) {
      ViewUtils.setVisibilitySafely(sourceLayout, View.VISIBLE);
      ViewUtils.setVisibilitySafely(avatarInfoLayout, View.VISIBLE);
    }
  }

  @Override
  protected void inflateLargeImageLayout() {
    // Resolves the container once per holder. The cast requires the view with this id to be a
    // FeedLargeImagelayoutVenusOptView, otherwise it throws ClassCastException.
    if (mLargeImageViews.infoContainer == null) {
      mLargeImageViews.infoContainer = (ViewGroup) mViewHolder.itemView
          .findViewById(R.id.large_image_layout_stub_venus_opt);
      ViewUtils.setVisibilitySafely(mLargeImageViews.infoContainer, View.VISIBLE);
      ((FeedLargeImagelayoutVenusOptView) mLargeImageViews.infoContainer)
          .populateHolder(mLargeImageViews);
    }
  }

  private void inflateBottomLayout() {
    // Maps type 0 and unknown types to the default stub and types 1 to 3 to their own stubs. An
    // inflated ViewStub is replaced in the view tree, so this can run only once per holder.
    switch (layoutType) {
      case 0:
        isDefaultLayout = true;
        ViewStub viewStub = (ViewStub) mViewHolder.itemView.findViewById(
            R.id.bottom_layout_default);
        bottomLayout= viewStub.inflate();
        break;
      case 1:
        isDefaultLayout = false;
        ViewStub viewStub2 = (ViewStub) mViewHolder.itemView.findViewById(
            R.id.bottom_layout_ja_horizontal_horizontal);
        bottomLayout= viewStub2.inflate();
        break;
      case 2:
        isDefaultLayout = false;
        ViewStub viewStub3 = (ViewStub) mViewHolder.itemView.findViewById(
            R.id.bottom_layout_ja_horizontal_vertical);
        bottomLayout= viewStub3.inflate();
        break;
      case 3:
        isDefaultLayout = false;
        hasSourceLayout = true;
        ViewStub viewStub4 = (ViewStub) mViewHolder.itemView.findViewById(
            R.id.bottom_layout_ja_vertical_horizontal);
        bottomLayout= viewStub4.inflate();
        break;
      default:
        isDefaultLayout = true;
        ViewStub viewStubDefault = (ViewStub) mViewHolder.itemView.findViewById(
            R.id.bottom_layout_default);
        bottomLayout= viewStubDefault.inflate();
        break;
    }
  }

  /**
   * The guard is keyed on sourceLayout alone. If a layout has no cell_source_layout view, every
   * bind repeats these lookups, and views missing from a layout stay null.
   */
  private void findBottomViews() {
    if (sourceLayout != null) {
      return;
    }
    sourceLayout= bottomLayout.findViewById(R.id.cell_source_layout);
    avatarInfoLayout = bottomLayout.findViewById(R.id.avatar_info_venus_opt);
    sourceIcon = (CircularImageView) bottomLayout.findViewById(R.id.source_icon);
    sourceName = (TextView) bottomLayout.findViewById(R.id.source_name);
    shiningView = (ShiningView) bottomLayout.findViewById(R.id.shining_view);
    followButton = (TextView) bottomLayout.findViewById(R.id.source_follow);
    followingPic = (ImageView) bottomLayout.findViewById(R.id.following_pic);
    // Only the type 3 layout is expected to contain source_layout, the view that onBeforeBind
    // gives the source click listener.
    if (hasSourceLayout) {
      sourceClickView = bottomLayout.findViewById(R.id.source_layout);
    }
  }

  /**
   * Orientation 1 is Configuration.ORIENTATION_PORTRAIT. For example, a 1080 px wide portrait
   * screen with 24 px padding gives 1080 - 24 * 2 = 1032 px.
   */
  private int computeImageWidth() {
    int screenWidth;
    if (mContext.getResources().getConfiguration().orientation == 1) {
      screenWidth = 1;
    } else {
      screenWidth = 0;
    }

    // Portrait uses the screen width, otherwise the screen height
    screenWidth = (screenWidth != 0) ? ViewUtils.getScreenWidth(mContext)
        : ViewUtils.getScreenHeight(mContext);
    return screenWidth - (mViewType * 2);
  }

  @Override
  public void onSpecialMode(boolean on) {
    // Only the default layout reacts, and only when the bind has produced the action layout,
    // article and author block.
    if (!isDefaultLayout) {
      return;
    }
    if (actionInfoLayout == null || mArticle == null || sourceLayout == null) {
      return;
    }

    // With showFollowingAtPlay enabled, an author not yet followed gets a follow button in place
    // of the name, while an author already followed is left unchanged. Otherwise the play blast is
    // sized to the author block's current width, which is 0 if the view has not been laid out yet.
    if (DisplaySettings.getInstance().showFollowingAtPlay.isEnabled()) {
      boolean isSubscribed = (mArticle.article.mUserSubscription == 1);
      if (isSubscribed) {
        return;
      }
      ViewUtils.setVisibilitySafely(sourceName, View.GONE);
      ViewUtils.setVisibilitySafely(followButton, View.VISIBLE);
      updateFollowState(false);
      followButton.setOnClickListener(sourceClickListener);
    } else {
      int width = sourceLayout.getWidth();
      actionInfoLayout.showPlayBlast(width);
    }
  }

  /**
   * Draws one of three styles. The default layout sets only text and color. The type 3 layout also
   * changes background, text size (10 sp followed, 12 sp not) and padding (4 dp by 2 dp, or 0 by 2
   * dp). The other layouts swap the button for followingPic once the author is followed. animate
   * matters only in that last style.
   */
  private void updateFollowState(boolean animate) {
    if (isDefaultLayout) {
      boolean isSubscribed = mArticle.article.mUserSubscription == 1;
      Context localeContext = followButton.getContext();
      LocaleHelper.initLocaleContext(localeContext);
      String text =
          isSubscribed ? localeContext.getString(R.string.subscribe_following) : localeContext
              .getString(R.string.subscribe_follow);
      followButton.setText(text);
      // colorId holds a resolved color value, not a resource id, which is what setTextColor needs.
      int colorId = isSubscribed ?
          mContext.getResources().getColor(R.color.C3_test) :
          mContext.getResources().getColor(R.color.c7);
      followButton.setTextColor(colorId);
      ViewUtils.setVisibilitySafely(followButton, View.VISIBLE);
    } else if(hasSourceLayout) {
      boolean isSubscribed = mArticle.article.mUserSubscription == 1;
      Context localeContext = followButton.getContext();
      LocaleHelper.initLocaleContext(localeContext);
      String text =
          isSubscribed ? localeContext.getString(R.string.subscribe_following) : localeContext
              .getString(R.string.subscribe_follow);
      followButton.setText(text);
      int colorId = isSubscribed ?
          mContext.getResources().getColor(R.color.C0_test) :
          mContext.getResources().getColor(R.color.c7);
      followButton.setTextColor(colorId);
      followButton.setBackgroundResource(isSubscribed ?
          R.drawable.following_text_bg : R.drawable.transparent);
      followButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSubscribed ? 10 : 12);
      if (isSubscribed) {
        followButton.setPadding((int)ViewUtils.dpToPx(mContext, 4),
            (int)ViewUtils.dpToPx(mContext, 2),
            (int)ViewUtils.dpToPx(mContext, 4),
            (int)ViewUtils.dpToPx(mContext, 2));
      } else {
        followButton.setPadding(0, (int)ViewUtils.dpToPx(mContext, 2), 0,
            (int)ViewUtils.dpToPx(mContext, 2));
      }
      ViewUtils.setVisibilitySafely(followButton, View.VISIBLE);
    } else {
      if (mArticle.article.mUserSubscription == 1) {
        if (animate) {
          fadeInView(followingPic);
        } else {
          followingPic.setVisibility(View.VISIBLE);
        }
        followButton.setVisibility(View.GONE);
      } else {
        // INVISIBLE rather than GONE keeps the icon's space in the layout while the follow button
        // is shown.
        followingPic.setVisibility(View.INVISIBLE);
        followButton.setText(mContext.getString(R.string.subscribe_follow));
        followButton.setTextColor(mContext.getResources().getColor(R.color.c7));
        followButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Grows the view from nothing about its center (mode 1 is relative to the view itself) while
   * fading it in over 300 ms. AnimationSet(false) lets the overshoot interpolator apply to the
   * fade only. The view becomes visible when the animation starts, and clearAnimation first
   * cancels any animation still running on it.
   */
  private void fadeInView(final View view) {
    AnimationSet animationSet = new AnimationSet(false);
    ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
    scaleAnimation.setDuration(300L);
    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
    alphaAnimation.setInterpolator(new OvershootInterpolator(2.0f));
    alphaAnimation.setDuration(300L);

    animationSet.addAnimation(alphaAnimation);
    animationSet.addAnimation(scaleAnimation);

    animationSet.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    view.clearAnimation();
    view.startAnimation(animationSet);
  }
}
