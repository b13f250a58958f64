/*
 * A bottom toolbar for an article detail screen, holding a comment field, a comment icon with a
 * count badge, a favorite button, a like ("dig") button, a share button and up to two direct share
 * targets. initView inflates the layout, routes every click to this view, sets up the first share
 * target and applies fixed theme resources. bindArticle reads selection states and the comment
 * count from an Article, and onClick forwards clicks by view id to a weakly held
 * ToolbarClickCallback. While attached to a window the view is registered on the default EventBus,
 * so posted events can update the favorite and like selection. setToolbarType, setForcedVisibility
 * and playDigAnimation share the toolbarType and commentIconForcedHidden fields to decide whether
 * the comment icon shows.
 */
package com.ss.android.application.article.detail.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.event.TypedLabel;
import com.ss.android.application.article.detail.holder.DetailHolderFlags;
import com.ss.android.application.article.detail.DetailFlag;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.application.article.share.ShareIconBinder;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.AnimationImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailToolbarView extends LinearLayout implements View.OnClickListener {
    private TextView writeCommentView;
    private SSImageView commentIcon;
    private TextView commentBadge;
    private FrameLayout favorContainer;
    public AnimationImageView digImage;
    private AnimationImageView favorIcon;
    private FrameLayout shareContainer;
    private View shareItemLayout;
    private View shareItemLayout2;
    /**
     * Built once with no article in the constructor and rebuilt with the article in bindArticle;
     * each share item reads whichever config is current when its setup method runs.
     */
    private ShareProvider.ShareContent shareConfig;
    private String commentHint;
    private int style = 0;
    /**
     * Held weakly so the toolbar does not keep the callback alive; onClick drops clicks once the
     * callback has been collected or was never set.
     */
    private WeakReference<ToolbarClickCallback> clickCallback;
    private View commentIconContainer;
    private Article article;

    /**
     * Set by setForcedVisibility(GONE) and cleared by setForcedVisibility(VISIBLE) or when
     * playDigAnimation's slide ends; while set, setCommentIconContainerVisible does nothing.
     */
    private boolean commentIconForcedHidden;
    /**
     * Blocks a second playDigAnimation from starting until the scale animation of the first one
     * ends.
     */
    private boolean animating;
    /**
     * Type 1 hides the comment icon, and bindArticle and setForcedVisibility also check for it
     * before showing that icon.
     */
    private int toolbarType;

  public DetailToolbarView(Context context,
                           AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DetailToolbarView(final Context context, AttributeSet attrs,
                           int defStyle) {
    super(context, attrs, defStyle);
    // Assigned before initView because setupShareItem reads shareConfig to choose the first share
    // target.
    shareConfig = Article.createShareProvider(null, new String[]{"facebook_story"});
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.detail_tool_bar_venus, this);
    // Pads the left by 16dp and the right by 4dp and keeps the top padding.
    setPadding((int) ViewUtils.dpToPx(getContext(), 16), getPaddingTop(), (int) ViewUtils.dpToPx(getContext(), 4),
        getPaddingRight());
    // Lets children draw past their bounds, so the comment icon can overshoot to 1.3x during
    // playDigAnimation without being cut off by this view.
    setClipChildren(false);
    // An empty configured tip falls back to the write_comment string, so the hint is never blank.
    commentHint = DisplaySettings.getInstance().bottomBarCommentTip.getValue();
    if (StringUtils.isEmpty(commentHint)) {
      commentHint = getContext().getString(R.string.write_comment);
    }
    writeCommentView = (TextView) findViewById(R.id.write_comment_layout);
    writeCommentView.setOnClickListener(this);
    commentIcon = (SSImageView) findViewById(R.id.action_view_comment);
    commentIcon.setOnClickListener(this);
    commentBadge = (TextView) findViewById(R.id.action_view_badge);
    commentIconContainer = findViewById(R.id.action_view_container);
    favorContainer = (FrameLayout) findViewById(R.id.action_favor);
    favorIcon = (AnimationImageView) findViewById(R.id.action_favor_icon);
    favorContainer.setOnClickListener(this);
    shareContainer = (FrameLayout) findViewById(R.id.action_share);
    shareItemLayout = findViewById(R.id.share_item_layout);
    shareItemLayout2 = findViewById(R.id.share_item_layout_2);
    digImage = (AnimationImageView) findViewById(R.id.bottom_dig_img);
    digImage.setOnClickListener(this);
    // commentHint is already set at this point, which matters because applyTheme writes it into
    // the comment field.
    setupShareItem();
    applyTheme();
  }


  public void setClickCallback(ToolbarClickCallback callback) {
    clickCallback = new WeakReference<>(callback);
  }

  /**
   * The new style only takes effect through applyTheme, which runs again here.
   */
  public void setStyle(int style) {
    this.style = style;
    applyTheme();
  }

  /**
   * Uses the first available share action, or the provider's action 0 when the list is null or
   * empty. The action id is stored as a tag under the R.id.share_item_layout key, and onClick
   * reads it back. An action with an icon resource gets that image, 8dp padding and its
   * background; any other action is drawn by ShareIconBinder at size 16.
   */
  private void setupShareItem() {
    shareItemLayout.setVisibility(View.VISIBLE);
    shareItemLayout.setOnClickListener(this);
    IconFontImageView icon = (IconFontImageView) shareItemLayout.findViewById(R.id.share_item);
    ShareProvider shareProvider = ShareProvider.getInstance();
    List<ShareAction> actions = shareProvider.getAvailableActions(shareConfig);
    ShareAction action;
    if (actions != null && actions.size() > 0) {
      action = actions.get(0);
    } else {
      action = shareProvider.getAction(0);
    }
    shareItemLayout.setTag(R.id.share_item_layout, action.getId());
    if (action.getIconResId() > 0) {
      int p8 = (int) ViewUtils.dpToPx(getContext(), 8);
      icon.setPadding(p8, p8, p8, p8);
      icon.setImageResource(action.getIconResId());
      icon.setBackgroundResource(action.getBackgroundResId());
    } else {
      ShareIconBinder.setIcon(icon, action, 16);
    }
    applyShareItemStyle(false, icon);
  }

  /**
   * Works like setupShareItem but takes index 1, using the available list only when it has at
   * least two entries. It also hides the favorite button, which frees room for the second target.
   */
  private void setupSecondShareItem() {
    shareItemLayout2.setVisibility(View.VISIBLE);
    shareItemLayout2.setOnClickListener(this);
    IconFontImageView icon = (IconFontImageView) shareItemLayout2.findViewById(R.id.share_item_2);
    ShareProvider shareProvider = ShareProvider.getInstance();
    List<ShareAction> actions = shareProvider.getAvailableActions(shareConfig);
    ShareAction action;
    if (actions != null && actions.size() > 1) {
      action = actions.get(1);
    } else {
      action = shareProvider.getAction(1);
    }
    shareItemLayout2.setTag(R.id.share_item_layout, action.getId());
    if (action.getIconResId() > 0) {
      int p8 = (int) ViewUtils.dpToPx(getContext(), 8);
      icon.setPadding(p8, p8, p8, p8);
      icon.setImageResource(action.getIconResId());
      icon.setBackgroundResource(action.getBackgroundResId());
    } else {
      ShareIconBinder.setIcon(icon, action, 16);
    }
    applyShareItemStyle(false, icon);
    ViewUtils.setVisibilitySafely(favorContainer, GONE);
  }

  /**
   * Only true sets up the second item; false leaves the toolbar unchanged rather than hiding it.
   */
  public void showSecondShareItem(boolean first) {
    if (first) {
      setupSecondShareItem();
    }
  }

  /**
   * The two buttons are swapped so that exactly one of favorite and like shows: true shows like
   * and false shows favorite.
   */
  public void setFavorSwitch(boolean favorEnabled) {
    if (favorEnabled) {
      ViewUtils.setVisibilitySafely(favorContainer, GONE);
      ViewUtils.setVisibilitySafely(digImage, VISIBLE);
    } else {
      ViewUtils.setVisibilitySafely(favorContainer, VISIBLE);
      ViewUtils.setVisibilitySafely(digImage, GONE);
    }
  }

  // Makes the icon a square of its current width with rounded corners, or fills the parent when restoring.
  private void applyShareItemStyle(boolean restore, IconFontImageView icon) {
    if (icon == null) {
      return;
    }
    // -1 is MATCH_PARENT; otherwise the current width becomes the height too, so a width of 40px
    // gives a 40x40 icon.
    int originSize = restore ? -1 : icon.getLayoutParams().width;

    Drawable bg = icon.getBackground();
    // The 2.5dp corner radius, or 0 on restore, applies only to a GradientDrawable background;
    // other backgrounds are left as they are.
    if (bg instanceof GradientDrawable) {
      ((GradientDrawable) bg).setCornerRadius(restore ? 0 : ViewUtils.dpToPx(getContext(), 2.5f));
    }

    ViewGroup.LayoutParams lp = icon.getLayoutParams();
    lp.height = originSize;
    lp.width = originSize;
    icon.setLayoutParams(lp);
  }

  /**
   * Clears the selections and the badge but leaves the comment icon, the hint text and the enabled
   * states as they are.
   */
  public void resetState() {
    favorIcon.setSelected(false);
    digImage.setSelected(false);
    commentBadge.setVisibility(GONE);
  }

  /**
   * A null article is ignored and the previous binding stays. The share button gets its click
   * listener only here, so it does nothing before the first bind. Share items set up earlier keep
   * their actions even though shareConfig changes.
   */
  public void bindArticle(final Article article) {
    if (article == null) {
      return;
    }
    this.article = article;
    shareConfig = Article.createShareProvider(article, new String[]{"facebook_story"});
    shareContainer.setOnClickListener(this);
    favorIcon.setSelected(article.mUserRepin);
    digImage.setSelected(article.mUserDigg);
    // When comments are banned the method returns here, so the count and badge logic below never
    // runs.
    if (updateCommentState(article)) {
      return;
    }
    int commentCount = article.mCommentCount;
    // With zero comments the icon is shown even without a badge, unless the type is 1. A positive
    // count shows the formatted number in the badge.
    if (commentCount == 0 && toolbarType != 1) {
      ViewUtils.setVisibilitySafely(commentIconContainer, VISIBLE);
    }
    if (commentCount > 0) {
      commentBadge.setText(ArticleUtils.formatCount(getContext(), commentCount));
      commentBadge.setVisibility(VISIBLE);
    } else {
      commentBadge.setVisibility(GONE);
    }
  }

  /**
   * Returns true for a banned article after switching to the block icon and the closed text and
   * disabling both comment controls. Otherwise it restores the normal icon, hint and enabled
   * state, shows the badge and returns false, and bindArticle then sets the badge.
   */
  private boolean updateCommentState(Article article) {
    if (article.mBanComment) {
      // comment disabled
      commentIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vector_feed_toolbar_comment_block, null));
      commentBadge.setVisibility(View.GONE);
      writeCommentView.setText(getResources().getText(R.string.comment_closed));
      commentIcon.setEnabled(false);
      writeCommentView.setEnabled(false);
      return true;
    }
    commentIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.vector_feed_toolbar_comm, null));
    commentBadge.setVisibility(View.VISIBLE);
    writeCommentView.setText(commentHint);
    commentIcon.setEnabled(true);
    writeCommentView.setEnabled(true);
    return false;
  }

  @Override
  public void onClick(View view) {
    ToolbarClickCallback callback = clickCallback != null ?
        clickCallback.get() : null;
    if (callback == null) {
      return;
    }
    switch (view.getId()) {
      case R.id.write_comment_layout:
        callback.onWriteCommentClick();
        break;
      case R.id.action_view_comment:
        callback.onCommentIconClick();
        break;
      case R.id.action_share:
        callback.onShareClick();
        break;
      case R.id.action_favor:
        callback.onFavorButtonClick("bottom_bar");
        break;
      case R.id.bottom_dig_img:
        // The like icon is selected as the inverse of article.mUserDigg as stored before the
        // callback runs. Without a bound article the click is only logged, and the callback still
        // fires.
        if (article != null) {
          digImage.setSelected(!article.mUserDigg);
        } else {
          CrashReporter.logException(new Throwable("mArticle == null in DetailToolbarView"));
        }
        callback.onDigButtonClick();
        break;
      case R.id.share_item_layout:
      case R.id.share_item_layout_2:
        // Both share items store their action id under the same tag key, so one lookup serves
        // either view.
        Object position = view.getTag(R.id.share_item_layout);
        if (position instanceof Integer) {
          callback.onShareItemClick((Integer) position);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Uses fixed resources whatever the style is. It resets the comment text to the hint and the
   * comment icon to the normal drawable, which replaces the closed-comment state, so an article
   * bound before this call must be bound again.
   */
  public void applyTheme() {
    AppCompatImageView shareIcon = (AppCompatImageView)findViewById(R.id.action_share_icon);
    Resources resources = getResources();
    setBackgroundResource(R.color.bg_bottom_toolbar);
    shareIcon.setImageResource(R.drawable.vector_feed_toolbar_shar);
    writeCommentView.setTextColor(resources.getColor(R.color.C3_test));
    writeCommentView.setText(commentHint);
    writeCommentView.setBackgroundResource(R.drawable.write_comment_bg_dark_venus);

    favorIcon.setResIds(R.drawable.vector_detail_save_saved, R.drawable.vector_detail_save_defau, false);
    commentIcon.setImageResource(R.drawable.vector_feed_toolbar_comm);
    digImage.setResIds(R.drawable.vector_feed_toolbar_like1, R.drawable.vector_feed_toolbar_like, false);
  }

  /**
   * Type 1 hides the comment field and icon, 0 shows both, 2 hides the whole toolbar, 3 hides
   * favorite, and 100 shows the comment field and hides favorite and like. Any other value is
   * stored without changing views.
   */
  public void setToolbarType(int toolbarType) {
    this.toolbarType = toolbarType;
    if (toolbarType == 1) {
      ViewUtils.setVisibilitySafely(this, View.VISIBLE);
      ViewUtils.setVisibilitySafely(writeCommentView, View.GONE);
      setCommentIconContainerVisible(false);
    } else if (toolbarType == 0) {
      ViewUtils.setVisibilitySafely(this, View.VISIBLE);
      ViewUtils.setVisibilitySafely(writeCommentView, View.VISIBLE);
      setCommentIconContainerVisible(true);
    } else if (toolbarType == 2) {
      ViewUtils.setVisibilitySafely(this, View.GONE);
    } else if (toolbarType == 3) {
      ViewUtils.setVisibilitySafely(this, View.VISIBLE);
      favorIcon.clearAnimation();
      ViewUtils.setVisibilitySafely(favorContainer, View.GONE);
      setCommentIconContainerVisible(true);
    } else if (toolbarType == 100) {
      ViewUtils.setVisibilitySafely(this, View.VISIBLE);
      favorIcon.clearAnimation();
      ViewUtils.setVisibilitySafely(writeCommentView, View.VISIBLE);
      ViewUtils.setVisibilitySafely(favorContainer, View.GONE);
      ViewUtils.setVisibilitySafely(digImage, View.GONE);
      setCommentIconContainerVisible(true);
    }
  }

  /**
   * Has no effect while the icon is forced hidden, so only setForcedVisibility or the end of the
   * dig animation can bring it back.
   */
  public void setCommentIconContainerVisible(boolean visible) {
    if (commentIconForcedHidden) {
      return;
    }
    ViewUtils.setVisibilitySafely(commentIconContainer, visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Only GONE and VISIBLE are acted on, and other values such as INVISIBLE are ignored. VISIBLE
   * still keeps the icon hidden for toolbar type 1.
   */
  public void setForcedVisibility(int state) {
    if (state == GONE) {
      commentIconForcedHidden = true;
      ViewUtils.setVisibilitySafely(commentIconContainer, GONE);
    } else if (state == VISIBLE) {
      commentIconForcedHidden = false;
      if (toolbarType != 1) {
        ViewUtils.setVisibilitySafely(commentIconContainer, View.VISIBLE);
      }
    }
  }

  /**
   * Delivered on the main thread because the handler touches views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFavorClick(DetailFlag repin) {
    favorIcon.setSelected(repin.enabled);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDigClick(TypedLabel repin) {
    // Uses the bound article's mUserDigg rather than the event, so the icon matches whatever the
    // article holds when the event arrives.
    digImage.setSelected(article.mUserDigg);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is paired with onDetachedFromWindow, so events reach this view only while it is
    // attached.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void setClickable(boolean clickable) {
    super.setClickable(clickable);
    if (commentIcon != null) {
      commentIcon.setClickable(clickable);
    }
    if (writeCommentView != null) {
      writeCommentView.setClickable(clickable);
    }
    if (favorContainer != null) {
      favorContainer.setClickable(clickable);
    }
    if (shareContainer != null) {
      shareContainer.setClickable(clickable);
    }
    if (shareItemLayout != null) {
      shareItemLayout.setClickable(clickable);
    }
    if (shareItemLayout2 != null) {
      shareItemLayout2.setClickable(clickable);
    }
  }

  /**
   * Each method matches one clicked view in onClick; onShareItemClick receives the share action id
   * stored in the item's tag.
   */
  public interface ToolbarClickCallback {
    void onWriteCommentClick();
    void onCommentIconClick();
    void onShareClick();
    void onFavorButtonClick(String label);
    void onDigButtonClick();
    void onShareItemClick(int id);
  }

  // Widens the comment field's right margin, then pops the comment icon in with a bounce.
  public void playDigAnimation() {
    // Needs a bound article. It does nothing while an animation is running or when the article has
    // no comments.
    if (animating || article.mCommentCount <= 0) {
      return;
    }
    animating = true;
    // The icon width is read once, so the slide distance is fixed for the whole animation.
    float commentIconWidth = commentIconContainer.getMeasuredWidth();
    final int rightMargin = ((ViewGroup.MarginLayoutParams)writeCommentView.getLayoutParams()).rightMargin;
    // Grows the comment field's right margin linearly over 500ms; with a 12px margin and a 40px
    // icon, fraction 0.5 gives 12 + 20 = 32px.
    ValueAnimator translationAnimator = ValueAnimator.ofFloat(0f, 1f);
    translationAnimator.setInterpolator(new LinearInterpolator());
    translationAnimator.setDuration(500);
    translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      float fraction;
      int newMargin;
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (float) animation.getAnimatedValue();
        newMargin = rightMargin + (int) (fraction * commentIconWidth);
        ViewUtils.setMargins(writeCommentView, -3, -3, newMargin, -3);
      }
    });
    translationAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        // Restores the original margin and shows the icon at scale 0 in the space it leaves, so
        // the scale step can grow it from nothing. It also clears the forced-hidden flag.
        ViewUtils.setMargins(writeCommentView, -3, -3, rightMargin, -3);
        commentIconContainer.setScaleX(0);
        commentIconContainer.setScaleY(0);
        ViewUtils.setVisibilitySafely(commentIconContainer, VISIBLE);
        commentIconForcedHidden = false;
      }
    });

    // The six keyframes are evenly spaced, so each of the five steps (0→1→1.3→0.9→1.1→1) lasts
    // 120ms of the 600ms.
    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f, 1.3f, 0.9f, 1.1f, 1f);
    scaleAnimator.setInterpolator(new LinearInterpolator());
    scaleAnimator.setDuration(600);
    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      float scale = 0f;
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        scale = (float) animation.getAnimatedValue();
        commentIconContainer.setScaleX(scale);
        commentIconContainer.setScaleY(scale);
      }
    });
    scaleAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        // Unblocks later calls and records that the comment guide was shown, both in
        // DetailHolderFlags and in DisplaySettings.
        animating = false;
        DetailHolderFlags.showCommentGuide = false;
        DisplaySettings.getInstance().hasShownCommentGuide.setValue(Boolean.valueOf(true));
      }
    });
    AnimatorSet animatorSet = new AnimatorSet();
    // Played in sequence so the scale starts only after the slide's end listener has made the icon
    // visible at scale 0.
    animatorSet.playSequentially(translationAnimator, scaleAnimator);
    animatorSet.start();
  }
}
