/*
 * A bottom toolbar for an article or answer detail screen. It inflates a comment field, a comment
 * icon with a count badge, favorite, dig and repost buttons, and one or two share slots, and it
 * forwards each tap to a ToolbarClickListener that it holds weakly. bindArticle or bindAnswer
 * fills in the selection states and the badge from the item. setStyle switches between style 1,
 * light icons on a transparent background, and the default dark style. While attached, the view is
 * registered on the default EventBus, so favorite and dig events posted elsewhere update the
 * buttons on the main thread.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.iconfont.IconFontHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.event.TypedLabel;
import com.ss.android.application.article.share.ShareIconBinder;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.model.Answer;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailToolbarView extends LinearLayout
    implements android.view.View.OnClickListener {
  private View shareItemLayout;
  private View shareItemLayout2;
  private TextView writeCommentView;
  private IconFontImageView commentIcon;
  private TextView badgeView;
  private View commentContainer;
  private AnimationImageView favorButton;
  private ImageView repostButton;
  /**
   * Content used to pick the available share actions. It starts with no article and is rebuilt by
   * bindArticle, so only a second slot bound after that uses the article's channels.
   */
  private ShareProvider.ShareContent shareChannels;
  private String commentHint;
  public DetailActionItemView digButton;
  /**
   * The four icons are created lazily in applyTheme and then reused: the dark pair for the default
   * style, the gallery pair for style 1.
   */
  private Drawable digIcon;
  private Drawable repostIcon;
  private Drawable galleryDigIcon;
  private Drawable galleryRepostIcon;
  /**
   * Set only by bindArticle. onClick and onDigClick read its mUserDigg to drive the dig button;
   * bindAnswer leaves it untouched.
   */
  private Article article;
  public DetailToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // style must be 0 before initViews calls applyTheme, so the dark theme is what gets applied
    // first.
    this.style = 0;
    // Built without an article so that the first share slot can be bound during construction.
    shareChannels = Article.createShareProvider(null, new String[]{
            "fb_story",
        });
    initViews();
  }
  public DetailToolbarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  private void initViews() {
    // Attaches the layout to this view; every findViewById below depends on these ids existing in
    // it.
    inflate(getContext(), R.layout.new_detail_tool_bar, this);
    SettingsManager.getInstance();
    // Uses the configured hint, falling back to the string resource when the setting is empty.
    commentHint = DisplaySettings.getInstance().bottomBarCommentTip.getValue();
    if (StringUtils.isEmpty(commentHint)) {
      commentHint = getContext().getString(com.ss.android.ad.R.string.write_comment);
    }
    writeCommentView = (TextView) findViewById(R.id.write_comment_layout);
    writeCommentView.setOnClickListener(this);
    commentIcon = (IconFontImageView) findViewById(R.id.action_view_comment);
    commentIcon.setOnClickListener(this);
    badgeView = (TextView) findViewById(R.id.action_view_badge);
    commentContainer = findViewById(R.id.action_view_container);
    favorButton = (AnimationImageView) findViewById(R.id.action_favor);
    // applyTheme replaces the unpressed drawable right after this, according to the style.
    favorButton.setDrawables(IconFontHelper.getStyleIcon(getContext(), R.style.FontIcon_FavIconPressed),
        IconFontHelper.getStyleIcon(getContext(), R.style.FontIcon_FavIconUnPressed));
    favorButton.setOnClickListener(this);
    repostButton = (ImageView) findViewById(R.id.action_repost);
    shareItemLayout = findViewById(R.id.share_item_layout);
    shareItemLayout2 = findViewById(R.id.share_item_layout_2);
    digButton = (DetailActionItemView) findViewById(R.id.bottom_dig_img);
    digButton.setOnClickListener(this);
    bindShareItem();
    applyTheme();
  }
  public void setClickCallback(ToolbarClickListener listener) {
    // Held weakly so the toolbar does not keep the listener alive; once it is collected, onClick
    // ignores every tap.
    this.clickCallback = new WeakReference(listener);
  }
  private int style = 0;
  /**
   * Only 1 selects the light style; any other value gives the default dark one.
   */
  public void setStyle(int style) {
    this.style = style;
    applyTheme();
  }
  /**
   * Shows the first available share action, or the provider's action 0 when the list is null or
   * empty. Its id is stored as a tag that onClick reads back.
   */
  private void bindShareItem() {
    shareItemLayout.setVisibility(VISIBLE);
    shareItemLayout.setOnClickListener(this);
    IconFontImageView iconFontView = (IconFontImageView) shareItemLayout.findViewById(R.id.share_item);
    ShareProvider shareProvider = ShareProvider.getInstance();
    List<ShareAction> shareItemList = shareProvider.getAvailableActions(shareChannels);
    ShareAction shareItem;
    if (shareItemList != null && shareItemList.size() > 0) {
      shareItem = shareItemList.get(0);
    } else {
      shareItem = shareProvider.getAction(0);
    }
    // Both slots store the id under this same key, which is the one onClick reads.
    shareItemLayout.setTag(R.id.share_item_layout, shareItem.getId());
    ShareIconBinder.setIcon(iconFontView, shareItem, 14);
    updateShareIconSize(false, iconFontView);
  }
  /**
   * Uses the second available action, and hides the favorite button to make room for this slot.
   */
  private void bindSecondShareItem() {
    shareItemLayout2.setVisibility(VISIBLE);
    shareItemLayout2.setOnClickListener(this);
    IconFontImageView iconFontView =
        (IconFontImageView) shareItemLayout2.findViewById(R.id.share_item_2);
    ShareProvider shareProvider = ShareProvider.getInstance();
    List<ShareAction> shareItemList = shareProvider.getAvailableActions(shareChannels);
    ShareAction shareItem;
    // A size above 1 is needed for index 1; with a one-item list it falls back to the provider's
    // action 1 instead.
    if (shareItemList != null && shareItemList.size() > 1) {
      shareItem = shareItemList.get(1);
    } else {
      shareItem = shareProvider.getAction(1);
    }
    shareItemLayout2.setTag(R.id.share_item_layout, shareItem.getId());
    ShareIconBinder.setIcon(iconFontView, shareItem, 14);
    updateShareIconSize(false, iconFontView);
    ViewUtils.setVisibility(favorButton, GONE);
  }
  /**
   * false does nothing: it does not hide a slot that is already shown.
   */
  public void showSecondShareItem(boolean shown) {
    if (shown) {
      bindSecondShareItem();
    }
  }
  /**
   * Favorite and dig take turns: exactly one of the two ends up visible.
   */
  public void setDigMode(boolean isShow) {
    if (isShow) {
      ViewUtils.setVisibility(favorButton, GONE);
      ViewUtils.setVisibility(digButton, VISIBLE);
    } else {
      ViewUtils.setVisibility(favorButton, VISIBLE);
      ViewUtils.setVisibility(digButton, GONE);
    }
  }
  /**
   * iconOnly gives a full-size icon with square corners; otherwise the icon is 25 dp with 2.5 dp
   * corners. For example, at density 2 that is 50 px, truncated by the int cast.
   */
  private void updateShareIconSize(boolean iconOnly, IconFontImageView iconFontView) {
    if (iconFontView != null) {
      int size = iconOnly ? LayoutParams.MATCH_PARENT : (int) ViewUtils.dpToPx(getContext(), 25.0F);
      if (iconOnly) {
        final Drawable drawable = iconFontView.getBackground();
        if (drawable instanceof GradientDrawable) {
          ((GradientDrawable) drawable).setCornerRadius(0.0f);
        }
      } else {
        final Drawable drawable = iconFontView.getBackground();
        if (drawable instanceof GradientDrawable) {
          ((GradientDrawable) drawable).setCornerRadius(ViewUtils.dpToPx(getContext(), 2.5f));
        }
      }
      // The icon has layout params from its inflated parent, so this assumes they are non-null.
      ViewGroup.LayoutParams layoutParams = iconFontView.getLayoutParams();
      layoutParams.height = size;
      layoutParams.width = size;
      iconFontView.setLayoutParams(layoutParams);
    }
  }
  /**
   * A null item is ignored and the previous state is kept. The first share slot is not rebound,
   * even though shareChannels changes.
   */
  public void bindArticle(Article item) {
    if (item == null) {
      return;
    }
    this.article = item;
    shareChannels = Article.createShareProvider(item,
        new String[]{
            "fb_story",
        });
    repostButton.setOnClickListener(this);
    favorButton.setSelected(item.mUserRepin);
    digButton.updateSelection(item.mUserDigg, false);
    // The badge background is a circle for 1 to 9 and a rectangle for 10 and above, so 7 gets a
    // circle and 25 a rectangle. Zero or negative counts hide the badge.
    int count = item.mCommentCount;
    if (count > 0 && count <= 9) {
      badgeView.setText(ArticleUtils.formatCount(getContext(), count));
      badgeView.setVisibility(View.VISIBLE);
      badgeView.setBackgroundResource(R.drawable.badge_bottom_tab_circle);
    } else if (count > 9) {
      badgeView.setText(ArticleUtils.formatCount(getContext(), count));
      badgeView.setVisibility(View.VISIBLE);
      badgeView.setBackgroundResource(R.drawable.badge_bottom_tab_rec);
    } else {
      badgeView.setVisibility(GONE);
    }
  }
  /**
   * Mirrors bindArticle's badge rules. Favorite is selected when is_repin is positive; the dig
   * button and the article field are not touched.
   */
  public void bindAnswer(Answer item) {
    if (item == null) {
      return;
    }
    repostButton.setOnClickListener(this);
    favorButton.setSelected(item.is_repin > 0);
    int count = item.comment_count;
    if (count > 0 && count <= 9) {
      badgeView.setText(ArticleUtils.formatCount(getContext(), count));
      badgeView.setVisibility(View.VISIBLE);
      badgeView.setBackgroundResource(R.drawable.badge_bottom_tab_circle);
    } else if (count > 9) {
      badgeView.setText(ArticleUtils.formatCount(getContext(), count));
      badgeView.setVisibility(View.VISIBLE);
      badgeView.setBackgroundResource(R.drawable.badge_bottom_tab_rec);
    } else {
      badgeView.setVisibility(GONE);
    }
  }
  private WeakReference<ToolbarClickListener> clickCallback;
  /**
   * Routes each tap by view id. Nothing happens until setClickCallback has supplied a listener
   * that is still alive.
   */
  @Override public void onClick(View view) {
    ToolbarClickListener clickCallback = null;
    if (this.clickCallback != null) {
      clickCallback = this.clickCallback.get();
    }
    if (clickCallback == null) {
      return;
    }
    int id = view.getId();
    switch (id) {
      case R.id.write_comment_layout:
        clickCallback.onWriteCommentClick();
        break;
      case R.id.action_view_comment:
        clickCallback.onCommentIconClick();
        break;
      case R.id.action_favor:
        clickCallback.onFavorButtonClick();
        break;
      case R.id.action_repost:
        clickCallback.onRepostClick();
        break;
      // Shows the inverse of the article's current dig state right away, before the listener acts.
      // onDigClick later syncs it back to mUserDigg. With no article bound, only the callback
      // runs.
      case R.id.bottom_dig_img: {
        if (article != null) {
          digButton.setSelected(!article.mUserDigg);
        }
        clickCallback.onDigButtonClick();
      }
      break;
      // Both share slots send the action id that bindShareItem or bindSecondShareItem stored.
      case R.id.share_item_layout:
      case R.id.share_item_layout_2:
        Object tag = view.getTag(R.id.share_item_layout);
        // A slot with no Integer tag produces no share callback.
        if (tag instanceof Integer) {
          clickCallback.onShareItemClick((Integer) tag);
        }
        break;
      default:
        break;
    }
  }
  public void applyTheme() {
    // Light style: transparent background, white text and comment icon, and the gallery icons.
    if (style == 1) {
      if (galleryDigIcon == null) {
        galleryDigIcon = IconFontHelper.getLightDigIcon(getContext());
      }
      if (galleryRepostIcon == null) {
        galleryRepostIcon = IconFontHelper.getLightRepostIcon(getContext());
      }
      Resources res = getResources();
      setBackgroundResource(com.ss.android.uilib.R.color.transparent);
      writeCommentView.setTextColor(res.getColor(com.ss.topbuzz.image.R.color.white));
      writeCommentView.setText(commentHint);
      writeCommentView.setBackgroundResource(R.drawable.bg_detail_comment_btn_gallery);
      commentIcon.setImageDrawable(IconFontHelper.getCommentIcon(getContext(), com.ss.topbuzz.image.R.color.white));
      favorButton.setDrawables(IconFontHelper.getStyleIcon(getContext(),
          R.style.FontIcon_FavIconPressed),
          IconFontHelper.getStyleIcon(getContext(), R.style.FontIcon_FavIconUnSavedLight));
      digButton.setIconColors(getResources().getColor(R.color.c8),
          getResources().getColor(R.color.c0));
      ((ImageView) repostButton).setImageDrawable(galleryRepostIcon);
    } else {
      if (digIcon == null) {
        digIcon = IconFontHelper.getDarkDigIcon(getContext());
      }
      if (repostIcon == null) {
        repostIcon = IconFontHelper.getDarkRepostIcon(getContext());
      }
      Resources res = getResources();
      setBackgroundResource(R.color.bg_bottom_toolbar);
      writeCommentView.setTextColor(res.getColor(R.color.c3));
      writeCommentView.setText(commentHint);
      writeCommentView.setBackgroundResource(R.drawable.bg_detail_comment_btn);
      commentIcon.setImageDrawable(IconFontHelper.getCommentIcon(getContext(), R.color.c3));
      favorButton.setDrawables(IconFontHelper.getStyleIcon(getContext(),
          R.style.FontIcon_FavIconPressed),
          IconFontHelper.getStyleIcon(getContext(), R.style.FontIcon_FavIconUnSavedDark));
      digButton.setIconColors(getResources().getColor(R.color.c8),
          getResources().getColor(R.color.c3));
      ((ImageView) repostButton).setImageDrawable(repostIcon);
    }
  }
  /**
   * 1 hides the comment field and the comment icon group, 0 shows everything, and 2 hides the
   * whole toolbar. Any other value changes nothing.
   */
  public void setToolbarType(int type) {
    if (type == 1) {
      ViewUtils.setVisibility(this, VISIBLE);
      ViewUtils.setVisibility(writeCommentView, GONE);
      ViewUtils.setVisibility(commentContainer, GONE);
    } else if (type == 0) {
      ViewUtils.setVisibility(this, VISIBLE);
      ViewUtils.setVisibility(writeCommentView, VISIBLE);
      ViewUtils.setVisibility(commentContainer, VISIBLE);
    } else if (type == 2){
      ViewUtils.setVisibility(this, GONE);
    }
  }
  /**
   * Sets the favorite state from the posted event; it runs on the main thread because it touches
   * the view.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFavorClick(DetailFlag event) {
    favorButton.setSelected(event.enabled);
  }
  /**
   * Ignores the event's content and resyncs the dig button from the bound article, which corrects
   * the immediate toggle made in onClick.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDigClick(TypedLabel event) {
    if (article != null) {
      digButton.setSelected(article.mUserDigg);
    }
  }
  /**
   * Registration is paired with unregistration on detach, so events reach the view only while it
   * is attached.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBus.getDefault().register(this);
  }
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }
  /**
   * Passes the flag to the comment icon, the comment field, favorite, repost and both share slots.
   * The null checks cover calls made before initViews has assigned the fields.
   */
  @Override public void setClickable(boolean clickable) {
    super.setClickable(clickable);
    if (commentIcon != null) {
      commentIcon.setClickable(clickable);
    }
    if (writeCommentView != null) {
      writeCommentView.setClickable(clickable);
    }
    if (favorButton != null) {
      favorButton.setClickable(clickable);
    }
    if (repostButton != null) {
      repostButton.setClickable(clickable);
    }
    if (shareItemLayout != null) {
      shareItemLayout.setClickable(clickable);
    }
    if (shareItemLayout2 != null) {
      shareItemLayout2.setClickable(clickable);
    }
  }
  /**
   * onShareItemClick receives the share action id stored on the tapped share slot.
   */
  public interface ToolbarClickListener {
    void onDigButtonClick();
    void onWriteCommentClick();
    void onCommentIconClick();
    void onFavorButtonClick();
    void onRepostClick();
    void onShareItemClick(int shareType);
  }
}
