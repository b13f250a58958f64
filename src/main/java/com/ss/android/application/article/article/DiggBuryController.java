/*
 * Keeps the like ("digg") and dislike ("bury") state of one article in step with its views, its
 * DetailState and the ItemActionManager action queue. Callers bind views, then set the article, an
 * optional DetailState and the batch helper. digg and bury change the article's counts and flags,
 * copy them into the DetailState, report each change with an action code, redraw through
 * updateViews and post a TimeWindow.ExtendedTimeWindow on the EventBus. The two are mutually
 * exclusive: turning one on clears the other and lowers its count.
 */
package com.ss.android.application.article.article;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.uilib.base.PlusOneAnimator;
import com.ss.android.application.article.detail.DetailState;
import com.ss.android.buzz.timing.TimeWindow;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.SimpleDetailActionItemView;

import org.greenrobot.eventbus.EventBus;

public class DiggBuryController {
  private final PlusOneAnimator plusOneAnimator;
  private View diggView;
  private View diggCountView;
  private View buryView;
  private View buryCountView;
  private View plusOneView;
  /**
   * Only read for SimpleDetailActionItemView count views: 1 shows the empty labels, 2 blanks the
   * bury count, and any other value shows the formatted counts.
   */
  private int countStyle;
  private Article article;
  private DetailState detailInfo;
  private ItemActionManager batchActionHelper;
  /**
   * When true, counts of zero or less render as the empty-label strings instead of a formatted
   * number.
   */
  private boolean showEmptyText;

  public DiggBuryController(Context context) {
    plusOneAnimator = new PlusOneAnimator(context);
  }

  public void bindViews(View diggView, View buryView, View plusOneView) {
    bindViews(diggView, null, buryView, null, plusOneView, 0);
  }

  /**
   * A null count view falls back to the icon view itself, so a single view can carry both the
   * selected state and the count text.
   */
  public void bindViews(View diggView, TextView diggCountView, View buryView,
      TextView buryCountView, View plusOneView, int countStyle) {
    this.diggView = diggView;
    this.diggCountView = diggCountView == null ? this.diggView : diggCountView;
    this.buryView = buryView;
    this.buryCountView = buryCountView == null ? this.buryView : buryCountView;
    this.plusOneView = plusOneView;
    this.countStyle = countStyle;
  }

  public void setShowEmptyText(boolean showEmptyText) {
    this.showEmptyText = showEmptyText;
  }

  public void setArticle(Article article) {
    this.article = article;
  }

  public void setDetailInfo(DetailState detailInfo) {
    this.detailInfo = detailInfo;
  }

  public void setBatchActionHelper(ItemActionManager batchActionHelper) {
    this.batchActionHelper = batchActionHelper;
  }

  /**
   * Toggles the like and returns false only when no article is set.
   */
  public boolean digg(boolean animate, boolean keepMutualExclusive) {
    DetailState detailInfo = this.detailInfo;
    Article article = this.article;
    if (article == null) {
      return false;
    }
    // Stays true unless keepMutualExclusive finds the article already liked; it decides whether
    // the final state is reported as an action and whether updateViews allows the plus-one
    // animation.
    boolean diggOrCancel = true;
    if (keepMutualExclusive) {
      // With keepMutualExclusive on an already-liked article, this branch undoes the like and
      // redraws without animation, and the toggle below likes it again. With 5 likes the count
      // goes 5, 4, 5, and the article ends liked with no like action reported.
      if (article.mUserDigg) {
        diggOrCancel = false;
        article.mUserDigg = false;
        // Math.max keeps the count from going below zero.
        article.mDiggCount = Math.max(0, article.mDiggCount - 1);
        refresh(false);
      } else {
        diggOrCancel = true;
      }
    }

    if (article.mUserDigg) {
      article.mDiggCount = Math.max(0, article.mDiggCount - 1);

      article.mUserDigg = false;
    } else {
      article.mDiggCount++;
      article.mUserDigg = true;

      // Liking clears an existing dislike, which is reported as a cancel-bury (action 22) before
      // the like's own action.
      if (article.mUserBury) {
        article.mUserBury = false;
        article.mBuryCount = Math.max(0, article.mBuryCount - 1);
        notifyBatchAction(false, article, false);
      }
    }
    // All four values are copied so that holders of the DetailState see the new state.
    if (detailInfo != null) {
      detailInfo.diggCount = article.mDiggCount;
      detailInfo.userDigg = article.mUserDigg;
      detailInfo.userBury = article.mUserBury;
      detailInfo.buryCount = article.mBuryCount;
    }
    updateViews(animate, animate && diggOrCancel);
    if (diggOrCancel) {
      notifyBatchAction(true, article, article.mUserDigg);
    }
    // The plus-one animation plays only when the tap ends in a like, animation is requested, a
    // plusOneView is bound and the app flag is on.
    if (animate && article.mUserDigg && plusOneView != null && AppData.getInstance()
        .isEnable430LikeAnim()) {
      plusOneAnimator.show(plusOneView);
    }

    // The event carries the group and item ids and all four values after the change.
    EventBus.getDefault().post(new TimeWindow.ExtendedTimeWindow(
        article.mGroupId,
        article.mItemId,
        article.mUserDigg,
        article.mDiggCount,
        article.mUserBury,
        article.mBuryCount,
        true
    ));

    return true;
  }

  /**
   * Same toggle as digg but without the mutual-exclusive option. The bury action is reported on
   * every call, and drawing goes through refresh, so the plus-one flag follows animate.
   */
  public boolean bury(boolean animate) {
    DetailState detailInfo = this.detailInfo;
    Article article = this.article;
    if (article == null) {
      return false;
    }

    if (article.mUserBury) {
      article.mBuryCount = Math.max(0, article.mBuryCount - 1);
      article.mUserBury = false;
    } else {
      article.mBuryCount++;
      article.mUserBury = true;

      // Disliking clears an existing like, which is reported as a cancel-digg (action 21) before
      // the bury action.
      if (article.mUserDigg) {
        article.mUserDigg = false;
        article.mDiggCount = Math.max(0, article.mDiggCount - 1);
        notifyBatchAction(true, article, false);
      }
    }

    if (detailInfo != null) {
      detailInfo.diggCount = article.mDiggCount;
      detailInfo.userDigg = article.mUserDigg;
      detailInfo.userBury = article.mUserBury;
      detailInfo.buryCount = article.mBuryCount;
    }

    notifyBatchAction(false, article, article.mUserBury);

    refresh(animate);

    EventBus.getDefault().post(new TimeWindow.ExtendedTimeWindow(
        article.mGroupId,
        article.mItemId,
        article.mUserDigg,
        article.mDiggCount,
        article.mUserBury,
        article.mBuryCount,
        true
    ));

    return true;
  }

  private void notifyBatchAction(boolean isDigg, Article article, boolean actionFlag) {
    if (article == null) {
      return;
    }
    // Action codes: 1 digg, 21 cancel digg, 2 bury, 22 cancel bury.
    int action;
    if (isDigg) {
      action = actionFlag ? 1 : 21;
    } else {
      action = actionFlag ? 2 : 22;
    }
    // batchActionHelper is called directly, so setBatchActionHelper must be called before any digg
    // or bury. For example, isDigg false with actionFlag true sends action 2.
    batchActionHelper.performAction(action, article);
  }

  public void refresh(boolean animate) {
    updateViews(animate, animate);
  }

  /**
   * animate drives the selection animation of a DetailActionItemView, and only while that view is
   * shown; enableAnim separately drives its plus-one animation. The context comes from the first
   * bound view that is not null; with no views bound, nothing is drawn.
   */
  public void updateViews(boolean animate, boolean enableAnim) {
    Context context = null;
    if (diggView != null) {
      context = diggView.getContext();
    } else if (buryView != null) {
      context = buryView.getContext();
    } else if (diggCountView != null) {
      context = diggCountView.getContext();
    } else if (buryCountView != null) {
      context = buryCountView.getContext();
    }
    if (context == null) {
      return;
    }
    boolean digged;
    boolean buried;
    final String diggCountStr;
    final String buryCountStr;

    // The article takes precedence over detailInfo; with neither, both views show as not selected
    // with zero or empty-label counts.
    if (article != null) {
      digged = article.mUserDigg;
      diggCountStr = (article.mDiggCount <= 0 && showEmptyText) ? context
          .getString(R.string.action_forall_digg_empty)
          : ArticleUtils.formatCount(context, article.mDiggCount);
      buried = article.mUserBury;
      buryCountStr = (article.mBuryCount <= 0 && showEmptyText) ? context
          .getString(R.string.action_forall_bury_empty)
          : ArticleUtils.formatCount(context, article.mBuryCount);
    } else if (detailInfo != null) {
      digged = detailInfo.userDigg;
      diggCountStr = (detailInfo.diggCount <= 0 && showEmptyText) ? context
          .getString(R.string.action_forall_digg_empty)
          : ArticleUtils.formatCount(context, detailInfo.diggCount);
      buried = detailInfo.userBury;
      buryCountStr = (detailInfo.buryCount <= 0 && showEmptyText) ? context
          .getString(R.string.action_forall_bury_empty)
          : ArticleUtils.formatCount(context, detailInfo.buryCount);
    } else {
      digged = false;
      buried = false;
      diggCountStr = !showEmptyText ? ArticleUtils.formatCount(context, 0L)
          : context.getString(
              R.string.action_forall_digg_empty);
      buryCountStr = !showEmptyText ? ArticleUtils.formatCount(context, 0L)
          : context.getString(
              R.string.action_forall_bury_empty);
    }
    // Selection is only changed when it differs, so a redraw with no state change does not replay
    // the selection animation.
    if (diggView != null && digged != diggView.isSelected()) {
      if (diggView instanceof DetailActionItemView) {
        // The view's own plus-one flag is saved, overridden for this one call and restored, so the
        // override does not carry over to later taps.
        boolean oldForceDisablePlusOneAnim = (
            (DetailActionItemView) diggView).isForceDisablePlusOneAnim();
        ((DetailActionItemView) diggView).setForceDisablePlusOneAnim(!enableAnim);
        ((DetailActionItemView) diggView)
            .setSelectedAnimated(digged, animate && diggView.isShown());
        ((DetailActionItemView) diggView)
            .setForceDisablePlusOneAnim(oldForceDisablePlusOneAnim);
      } else {
        diggView.setSelected(digged);
      }
    }
    if (diggCountView != null) {
      if (diggCountView instanceof TextView) {
        ((TextView) diggCountView).setText(diggCountStr);
      } else if (diggCountView instanceof DetailActionItemView) {
        ((DetailActionItemView) diggCountView).setText(diggCountStr);
      } else if (diggCountView instanceof SimpleDetailActionItemView) {
        // Style 1 swaps the text "0" for the empty label. Because it compares the formatted
        // string, it applies only when formatCount returns exactly "0".
        if (countStyle == 1) {
          ((SimpleDetailActionItemView) diggCountView)
              .setText("0".equals(diggCountStr)
                  ? context.getResources().getString(R.string.action_forall_digg_empty)
                  : diggCountStr);
        } else {
          ((SimpleDetailActionItemView) diggCountView).setText(diggCountStr);
        }
      }
      // Keeps a separate count view's selected state in step with the icon; the check skips the
      // call when nothing changed.
      if (digged != diggCountView.isSelected()) {
        diggCountView.setSelected(digged);
      }
    }

    if (buryView != null && buried != buryView.isSelected()) {
      if (buryView instanceof DetailActionItemView) {
        boolean oldForceDisablePlusOneAnim = (
            (DetailActionItemView) buryView).isForceDisablePlusOneAnim();
        ((DetailActionItemView) buryView).setForceDisablePlusOneAnim(!enableAnim);
        ((DetailActionItemView) buryView)
            .setSelectedAnimated(buried, animate && buryView.isShown());
        ((DetailActionItemView) buryView)
            .setForceDisablePlusOneAnim(oldForceDisablePlusOneAnim);
      } else {
        buryView.setSelected(buried);
      }
    }
    if (buryCountView != null) {
      if (buryCountView instanceof TextView) {
        ((TextView) buryCountView).setText(buryCountStr);
      } else if (buryCountView instanceof DetailActionItemView) {
        ((DetailActionItemView) buryCountView).setText(buryCountStr);
      } else if (buryCountView instanceof SimpleDetailActionItemView) {
        // Style 1 always shows the bury empty label and style 2 shows nothing, whatever the count;
        // only other styles show buryCountStr.
        if (countStyle == 1) {
          ((SimpleDetailActionItemView) buryCountView).setText(context.getResources()
              .getString(R.string.action_forall_bury_empty));
        } else if (countStyle == 2) {
          ((SimpleDetailActionItemView) buryCountView).setText("");
        } else {
          ((SimpleDetailActionItemView) buryCountView).setText(buryCountStr);
        }
      }
      if (buried != buryCountView.isSelected()) {
        buryCountView.setSelected(buried);
      }
    }
  }
}
