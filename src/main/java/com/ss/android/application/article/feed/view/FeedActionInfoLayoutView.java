/*
 * Lays out a feed cell's row of digg, bury, comment and share action items, followed by an exposed
 * share view, a spacer and a more icon, and passes clicks on the four action items to an action
 * callback. bindAction picks the mode first (vertical video, horizontal video, thumbnail or gif),
 * which sets isVertical, showCount and actionMode. bindFeed then stores the cell and callback,
 * rebuilds the child order from the article's bottomActions list and fills each item's text. The
 * click handlers, showPlayBlast, checkVisibility and tryPlayBlast read the cell, feedItem and
 * delegate saved by bindFeed, so bindFeed must run first.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleShareHelper;
import com.ss.android.application.article.feed.view.share.AbstractShareView;
import com.ss.android.application.article.feed.view.share.ExposedShareViewVenus;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SimpleDetailActionItemView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FeedActionInfoLayoutView
 *
 * <p>This class draws the comment/share/digg/bury action items in a feed cell.
 */
public class FeedActionInfoLayoutView extends LinearLayout {

  /**
   * Item views are looked up once in initViews. The four action items share clickGuard as their
   * click listener, while moreItem gets a listener only in the thumbnail and gif modes.
   */
  private SimpleDetailActionItemView diggItem;
  private SimpleDetailActionItemView buryItem;
  private SimpleDetailActionItemView commentItem;
  private SimpleDetailActionItemView shareItem;
  private SSImageView moreItem;

  /**
   * Saved by bindFeed and read later by the click handlers, showPlayBlast, checkVisibility and
   * tryPlayBlast; they stay null until bindFeed runs.
   */
  private FeedArticleItemView feedItem;
  private CellRef cell;
  private ArticleItemActionCallback actionDelegate;
  private DiggBuryController venusHelper;

  private View infoView;

  /**
   * Mode flags set by bindAction. isVertical makes a zero count show its label and forces the
   * share count to 0. actionMode is 1 for vertical video with counts, 2 for horizontal video with
   * counts, else 0, and is passed on to handleCellSwipe.
   */
  private boolean isVertical = false;
  private boolean showCount = true;
  private int actionMode = 0;
  /**
   * Pixel sizes converted from 48, 2 and 10 dp in initViews and applied only by applyItemLayout.
   */
  private int itemWidth;
  private int itemMargin;
  private int itemTextSize;
  private ExposedShareViewVenus shareExposeItem;
  private View spaceView;
  /**
   * Starts as the full set of action names. bindFeed compares the article's list against it to
   * decide whether the children must be rebuilt, then keeps the article's list for the next
   * comparison.
   */
  private List<String> bottomActions =
      new ArrayList<>(Arrays.asList("digg", "bury", "comment", "share", "share-no-count"));
  /**
   * Keys match the bottom action names; "share" and "share-no-count" map to the same shareItem, so
   * a list holding both binds it twice but adds it once.
   */
  private Map<String, View> actionViews = new HashMap<>();

  /**
   * Last mode name passed to bindAction; bindBury treats null or empty the same as a non-video
   * mode.
   */
  private String actionName;
  /**
   * Reused by checkVisibility to receive the exposed share view's on-screen bounds.
   */
  protected Rect visibleRect = new Rect();

  public FeedActionInfoLayoutView(Context context) {
    this(context, null);
  }

  public FeedActionInfoLayoutView(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  /**
   * Field initializers such as clickGuard and actionViews run before this body, so initViews can
   * already register the listener and fill the map.
   */
  public FeedActionInfoLayoutView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initViews();

    venusHelper = new DiggBuryController(context);
  }

  private void initViews() {
    // With this as root, inflate attaches the layout's children to this view and returns this
    // view, so the lookups below search this view's own subtree.
    infoView = inflate(getContext(), R.layout.cell_info_layout_venus_opt, this);

    // Sizes used by the vertical item layout
    itemWidth = (int) ViewUtils.dpToPx(getContext(), 48);
    itemMargin = (int) ViewUtils.dpToPx(getContext(), 2);
    itemTextSize = (int) ViewUtils.dpToPx(getContext(), 10);
    // Left padding becomes 8 dp and right padding 2 dp; top and bottom padding are kept as they
    // are.
    setPadding(
        (int) ViewUtils.dpToPx(getContext(), 8),
        getPaddingTop(),
        (int) ViewUtils.dpToPx(getContext(), 2),
        getPaddingBottom());

    diggItem =
        (SimpleDetailActionItemView) infoView.findViewById(R.id.cell_info_dig_item_opt);
    buryItem =
        (SimpleDetailActionItemView) infoView.findViewById(R.id.cell_info_bury_item_opt);
    commentItem =
        (SimpleDetailActionItemView) infoView.findViewById(R.id.cell_info_comment_item_opt);
    shareItem =
        (SimpleDetailActionItemView) infoView.findViewById(R.id.cell_info_share_item_opt);
    moreItem = (SSImageView) infoView.findViewById(R.id.cell_info_more_item);
    spaceView = infoView.findViewById(R.id.cell_info_space);

    shareExposeItem =
        (ExposedShareViewVenus) infoView.findViewById(R.id.cell_info_share_expose_item_opt);

    diggItem.setOnClickListener(clickGuard);
    buryItem.setOnClickListener(clickGuard);
    commentItem.setOnClickListener(clickGuard);
    shareItem.setOnClickListener(clickGuard);

    actionViews.put("digg", diggItem);
    actionViews.put("bury", buryItem);
    actionViews.put("comment", commentItem);
    actionViews.put("share", shareItem);
    // Both share keys point to shareItem, so each binds the same view, which is added once.
    actionViews.put("share-no-count", shareItem);
  }

  /**
   * actionName must not be null, since a switch on a null String throws NullPointerException; a
   * name matching no case changes no mode field. Call this before bindFeed, whose item text and
   * share count depend on isVertical, showCount and actionName.
   */
  public void bindAction(String actionName, FeedArticleItemView feedItem, boolean showCount) {
    this.actionName = actionName;
    switch (actionName) {
      case "video_horizontal_action":
        ViewUtils.setVisibilitySafely(spaceView, View.GONE);
        ViewUtils.setVisibilitySafely(moreItem, View.GONE);
        isVertical = false;
        this.showCount = showCount;
        // Example: horizontal video with showCount true gives actionMode 2, and with false gives
        // 0; the vertical case below gives 1 or 0.
        actionMode = this.showCount ? 2 : 0;
        break;
      case "video_vertical_action":
        ViewUtils.setVisibilitySafely(spaceView, View.GONE);
        ViewUtils.setVisibilitySafely(moreItem, View.GONE);
        isVertical = true;
        this.showCount = showCount;
        actionMode = this.showCount ? 1 : 0;
        // Only the vertical video mode restyles the items, and no case here reverts that styling.
        applyItemLayout();
        break;
      case "thumbnail_action":
        // Thumbnail and gif modes force counts off, hide the exposed share view and let the more
        // icon forward clicks to the feed item's status listener, so feedItem must be non-null
        // here.
        isVertical = false;
        this.showCount = false;
        ViewUtils.setVisibilitySafely(shareExposeItem, View.GONE);
        moreItem.setOnClickListener(feedItem.mOnStatusClickListener);
        actionMode = 0;
        break;
      case "gif_action":
        isVertical = false;
        this.showCount = false;
        ViewUtils.setVisibilitySafely(shareExposeItem, View.GONE);
        moreItem.setOnClickListener(feedItem.mOnStatusClickListener);
        actionMode = 0;
        break;
    }
  }

  /**
   * Restyles each of the four items the same way: text below the icon, no padding, the smaller
   * text size and margin, a fixed itemWidth and horizontal centering. The casts assume each item's
   * current params are LinearLayout.LayoutParams, which holds while the items are children of this
   * LinearLayout.
   */
  private void applyItemLayout() {
    diggItem.setOrientation(LinearLayout.VERTICAL);
    diggItem.setPadding(0, 0, 0, 0);
    diggItem.setTextSize(itemTextSize);
    diggItem.setTextViewMargin(itemMargin);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) diggItem.getLayoutParams();
    params.width = itemWidth;
    params.gravity = Gravity.CENTER_HORIZONTAL;
    diggItem.setLayoutParams(params);

    buryItem.setOrientation(LinearLayout.VERTICAL);
    buryItem.setPadding(0, 0, 0, 0);
    buryItem.setTextSize(itemTextSize);
    buryItem.setTextViewMargin(itemMargin);
    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) buryItem.getLayoutParams();
    params2.gravity = Gravity.CENTER_HORIZONTAL;
    params2.width = itemWidth;
    buryItem.setLayoutParams(params2);

    commentItem.setOrientation(LinearLayout.VERTICAL);
    commentItem.setPadding(0, 0, 0, 0);
    commentItem.setTextSize(itemTextSize);
    commentItem.setTextViewMargin(itemMargin);
    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) commentItem.getLayoutParams();
    params3.gravity = Gravity.CENTER_HORIZONTAL;
    params3.width = itemWidth;
    commentItem.setLayoutParams(params3);

    shareItem.setOrientation(LinearLayout.VERTICAL);
    shareItem.setPadding(0, 0, 0, 0);
    shareItem.setTextSize(itemTextSize);
    shareItem.setTextViewMargin(itemMargin);
    LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) shareItem.getLayoutParams();
    params4.gravity = Gravity.CENTER_HORIZONTAL;
    params4.width = itemWidth;
    shareItem.setLayoutParams(params4);
  }

  /**
   * Bind action views with feedItem and click delegate.
   *
   * @param feedItem parent item in feed list
   * @param cell cell data
   * @param delegate the delegate called for digg/bury/share/comment actions.
   */
  public void bindFeed(FeedArticleItemView feedItem, CellRef cell,
      ArticleItemActionCallback delegate) {
    this.feedItem = feedItem;
    this.cell = cell;
    this.actionDelegate = delegate;
    // cell, its article and the article's bottomActions list must all be non-null, since they are
    // dereferenced without checks.
    Article article = this.cell.article;

    boolean noAdd = false;
    // Equal lists (same names in the same order) mean the current children already match, so noAdd
    // skips every addView below. Otherwise all children are removed and re-added in the article's
    // order.
    if (bottomActions.equals(article.bottomActions)) {
      noAdd = true;
    } else {
      bottomActions = article.bottomActions;
      this.removeAllViews();
    }

    for (int i = 0; i < article.bottomActions.size(); i++) {
      String action = article.bottomActions.get(i);
      View view = null;
      switch (action) {
        case "digg":
          bindActionItem(
              diggItem,
              article.mDiggCount,
              article,
              getResources().getString(R.string.action_forall_digg_empty));
          diggItem.setSelected(article.mUserDigg);
          break;
        case "bury":
          // Bury, comment and share entries are skipped when their AppData switch is off; continue
          // bypasses the addView step, so the item is left out of a rebuilt row.
          if (!AppData.getInstance().isShowUndigForListVideo()) {
            continue;
          }
          bindBury(article);
          break;
        case "comment":
          if (!AppData.getInstance().isShowCommentForListVideo()) {
            continue;
          }
          bindActionItem(
              commentItem,
              article.mCommentCount,
              article,
              getResources().getString(R.string.comments_uppercase));
          break;
        case "share":
        case "share-no-count":
          if (!AppData.getInstance().isShowVideoShareCount()) {
            continue;
          }
          bindShare(article);
          break;
        // Unknown action names are ignored.
        default:
          continue;
      }
      view = actionViews.get(action);
      // The parent check keeps shareItem from being added twice when the list holds both share and
      // share-no-count. It also avoids adding a view that already has a parent, which addView
      // would reject.
      if (!noAdd && view != null && view.getParent() == null) {
        this.addView(view);
      }
    }

    // After the action items come the exposed share view (only when sharing is allowed), then the
    // spacer and the more icon; all three are skipped when noAdd holds. The share callback is
    // rebound on every call while sharing is allowed.
    if (isShareAllowed()) {
      if (!noAdd) {
        this.addView(shareExposeItem);
      }
      bindShareCallback();
    }
    if (!noAdd) {
      this.addView(spaceView);
      this.addView(moreItem);
    }
  }

  /**
   * Returns at once when the cell already has a non-zero resolveState or has been shown. Otherwise
   * it asks the exposed share view for a state based on the scroll state and stores it in the
   * cell, so later calls stop early while it is non-zero. It then applies the state and reports an
   * exposure event whose mExposed is 1 for a non-zero state and 0 otherwise.
   */
  public void showPlayBlast(int scrollState) {
    if (cell.resolveState != 0) {
      return;
    }
    if (cell.hasBeenShown) {
      return;
    }
    int resolveState = shareExposeItem.computeState(scrollState);
    cell.resolveState = resolveState;
    shareExposeItem.onStateChanged(resolveState);
    StatEventParams.ShareIconExposedEvent event = new StatEventParams.ShareIconExposedEvent();
    event.mPosition = "video_play_blast_show";
    if (cell.resolveState != 0) {
      event.mExposed = 1; // Using 1 for exposed cell
    } else {
      event.mExposed = 0; // Using 0 for not exposed cell.
    }
    event.mExposedType = cell.resolveState;
    EventReporter.reportEvent(event);
  }

  /**
   * Keeps the exposed share state only while the view lies inside the feed item's touch rectangle
   * with a 20-pixel margin at top and bottom. Example: a touch rect with top 100 and bottom 500
   * needs a visible top above 120 and a bottom below 480. Anything else clears the rect, resets
   * the cell's state to 0 (so showPlayBlast's first check no longer stops it) and puts the feed
   * item in compact mode.
   */
  public void checkVisibility() {
    if (shareExposeItem != null) {
      shareExposeItem.getGlobalVisibleRect(visibleRect);
      int visibleCheckThresh = 20;
        if (visibleRect.top > feedItem.mTouchRect.top + visibleCheckThresh
                && visibleRect.bottom < feedItem.mTouchRect.bottom - visibleCheckThresh) {
            return;
        }
        visibleRect.set(0, 0, 0, 0);
        cell.resolveState = 0;
        shareExposeItem.setState(cell.resolveState);
        feedItem.setCompactMode(true);
    }
  }

  /**
   * Bind share action in info layouts.
   */
  private void bindShare(Article article) {
    // The count shown is 0 when the list asks for share-no-count or the mode is vertical;
    // otherwise it is the article's share count.
    int shareCount =
        article.bottomActions.contains("share-no-count") || isVertical ? 0
            : article.mShareCount;
    bindActionItem(
        shareItem, shareCount, article, getResources().getString(R.string.share));
  }

  private void bindBury(Article article) {
    // The bury count is forced to 0 only for the two video modes with showCount on; any other
    // mode, or no mode at all, uses mBuryCount.
    if (!TextUtils.isEmpty(actionName)) {
      if ((actionName.equals("video_vertical_action")
          || actionName.equals("video_horizontal_action"))
          && showCount) {
        bindActionItem(
            buryItem,
            0,
            article,
            getResources()
                .getString(R.string.action_forall_bury_empty));
      } else {
        bindActionItem(
            buryItem,
            article.mBuryCount,
            article,
            getResources().getString(R.string.action_forall_bury_empty));
      }
    } else {
      bindActionItem(
          buryItem,
          article.mBuryCount,
          article,
          getResources().getString(R.string.action_forall_bury_empty));
    }

    // The selected state mirrors whether the user has already buried the article.
    buryItem.setSelected(article.mUserBury);
  }

  /**
   * Set Share Callbacks.
   */
  private void bindShareCallback() {
    // Share items are built from the cell's current resolveState and a provider for the article
    // that includes the facebook_story entry.
    shareExposeItem.bindShareItems(
        cell.resolveState,
        Article.createShareProvider(
            cell.article, new String[]{"facebook_story"}));
    shareExposeItem.setOnShareClickCallback(
        new AbstractShareView.OnShareClickListener() {
          @Override
          public void onShareClick(View clickView, ShareAction shareAction) {
            // The feed listener is passed on only when it is a core-package EventReporter, not the
            // statistic EventReporter imported above; otherwise null is passed.
            ArticleShareHelper.shareArticle(
                shareAction, cell, feedItem.mFeedListener instanceof com.ss.android.application.app.core.EventReporter
                    ? (com.ss.android.application.app.core.EventReporter) feedItem.mFeedListener : null, feedItem.getClass());
          }
        });
  }

  /**
   * Bind comment, share, digg, bury action in info layouts.
   */
  private void bindActionItem(
      SimpleDetailActionItemView itemView, long count, Article article, String defaultText) {
    // An item is shown only when mToolbarStyle is 0. A formatted count of "0" becomes defaultText
    // in vertical mode and no text otherwise; any other value is shown as formatted.
    ViewUtils.setVisibility(
        itemView, article.mToolbarStyle == 0 ? View.VISIBLE : View.GONE);
    String value = ArticleUtils.formatCount(count);
    if (isVertical) {
      itemView.setText("0".equals(value) ? defaultText : value);
    } else {
      itemView.setText("0".equals(value) ? null : value);
    }
  }

  /**
   * Built during field initialization, before the constructor body, so initViews can set it on the
   * items. Clicks are dispatched by view identity, and digg and bury both go to handleDiggClick,
   * which tells them apart.
   */
  private ThrottledClickListener clickGuard =
      new ThrottledClickListener(300L) {
        @Override
        public void onSafeClick(View view) {
          if (view == buryItem) {
            handleDiggClick(view);
          } else if (view == diggItem) {
            handleDiggClick(view);
          } else if (view == shareItem) {
            handleShareClick(view);
          } else if (view == commentItem) {
            handleCommentClick(view);
          }
        }
      };

  /**
   * handle digg/bury action.
   */
  private void handleDiggClick(View view) {
    if (view == diggItem || view == buryItem) {
      // The fifth argument is true for digg and false for bury. The sixth is false here and true
      // in tryPlayBlast, and actionMode comes from bindAction.
      actionDelegate.handleCellSwipe(
          feedItem,
          cell,
          diggItem,
          buryItem,
          (view == diggItem ? true : false),
          false,
          actionMode);
    }
  }

  /**
   * handle share action.
   */
  private void handleShareClick(View view) {
    // The stat view type is GIF_LIST when hasVideoFlagA is set, otherwise VIDEO_LIST.
    if (cell.article.hasVideoFlagA()) {
      actionDelegate.onCellStatRecorded(cell, view, StatEventParams.ViewTypeRegistry.GIF_LIST);
    } else {
      actionDelegate.onCellStatRecorded(cell, view, StatEventParams.ViewTypeRegistry.VIDEO_LIST);
    }
  }

  /**
   * handle comment action.
   */
  private void handleCommentClick(View view) {
    actionDelegate.onCellToggle(cell, view, true);
  }

  /**
   * Protected so a subclass can change when bindFeed adds and binds the exposed share view.
   */
  protected boolean isShareAllowed() {
    return DisplaySettings.getInstance().feedVideoShareIcon.isEnabled();
  }

  /**
   * Uses the same callback as a digg click but with both booleans true, and returns its result
   * unchanged; bindFeed must have run first.
   */
  public boolean tryPlayBlast(FeedArticleItemView feedArticleItemView) {
    return actionDelegate.handleCellSwipe(
        feedArticleItemView, cell, diggItem, buryItem, true, true, actionMode);
  }
}
