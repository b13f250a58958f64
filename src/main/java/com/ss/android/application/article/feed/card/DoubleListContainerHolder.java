/*
 * View holder that shows one of two child holders in the same item view, picked by the cell's sub
 * style: DualVideoCardHolder for 1, MultiItemHolder for any other. When the sub style changes it
 * empties the item view, inflates the matching layout and lets the child find its views, then
 * binds the cell to that child. Divider adjustments from the neighbouring rows run on every bind,
 * before the same-cell shortcut. Open, close and action callbacks go to the current child, while
 * impressions always go through the dual video child.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.holder.MultiItemHolder;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class DoubleListContainerHolder extends FeedCardViewHolder implements ActionListener,
    VisibilityListener {

  private DualVideoCardHolder doubleList;
  private MultiItemHolder multiItemScroll;
  /**
   * Point at whichever child the last bind showed; null until the first bind.
   */
  private ActionListener currentListener;
  private VisibilityListener currentChild;
  /**
   * Last bound cell, compared by identity so that binding the same instance again does no work.
   */
  private CellRef article;

  /**
   * -1 matches no sub style, so the first bind always inflates a layout.
   */
  private int viewType = -1;
  private LayoutInflater inflater;

  public DoubleListContainerHolder(ViewGroup parent, Context context,
      ArticleListAdapter adapter, ArticleItemActionCallback feedContext, EventParams initParams) {
    super(parent, context, adapter, feedContext, initParams);
  }

  @Override
  public void bind(CellRef article, int position, AtomicBoolean listScrollChangeState) {
    // cell type 11 next to a cell of type -1 hides the divider on that side
    if (position != 0 && article.cellType == 11 &&
        ((CellRef) adapter.getItem(position - 1)).cellType == -1) {
      // On the first bind neither child exists yet, so these divider calls only take effect on
      // later binds.
      pauseChildren();
    }
    // Example: with 10 data items, positions 0 to 7 look at the next row for a type -1 neighbour.
    if (article.cellType == 11 &&
        position < adapter.getDataCount() - 2 &&
        ((CellRef) adapter.getItem(position + 1)).cellType == -1) {
      resumeChildren();
    }
    if (this.article == article) {
      return;
    }
    this.article = article;
    // A child is created or reinflated only when the sub style changes; children are kept and
    // reused across switches.
    if (viewType != article.subStyle) {
      viewType = article.subStyle;
      ensureChild(viewType);
    }

    if (viewType == 1) {
      currentChild = doubleList;
      currentListener = doubleList;
      doubleList.bind(article, position);
      // Only the dual video layout tags the item view with an impression tracker.
      itemView.setTag(getImpressionTracker());
    } else {
      currentChild = multiItemScroll;
      currentListener = multiItemScroll;
      multiItemScroll.bindArticle(article, position);
    }
  }

  @Override
  public boolean canReportImpression(EventParams eventParams) {
    boolean canReport = super.canReportImpression(eventParams);
    if (canReport && doubleList != null) {
      // Impressions go to the dual video child even while the multi item list is shown, once
      // doubleList exists.
      doubleList.collectImpressions(eventParams);
    }
    return canReport;
  }

  /**
   * Hides the top dividers of whichever children exist.
   */
  public void pauseChildren() {
    if (doubleList != null) {
      doubleList.hideTopDividers();
    }
    if (multiItemScroll != null) {
      multiItemScroll.hideTopDivider();
    }
  }

  /**
   * Hides the bottom dividers of whichever children exist.
   */
  public void resumeChildren() {
    if (doubleList != null) {
      doubleList.hideBottomDividers();
    }
    if (multiItemScroll != null) {
      multiItemScroll.hideBottomDivider();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.article_double_list_container_layout;
  }

  /**
   * Stays null until a sub style 1 cell has been bound.
   */
  @Override
  public ImpressionHolder getImpressionTracker() {
    return doubleList;
  }

  @Override
  public void onOpen() {
    if (currentChild != null) {
      currentChild.onOpen();
    }
  }

  @Override
  public void onClose() {
    if (currentChild != null) {
      currentChild.onClose();
    }
  }

  /**
   * Action callbacks go to the child shown by the last bind.
   */
  @Override
  public void onAction() {
    if (currentListener != null) {
      currentListener.onAction();
    }
  }

  // sub style 1 shows the dual video layout, any other the horizontal multi item list
  private void ensureChild(int subStyle) {
    // The inflater is created once and reused for every layout switch.
    if (inflater == null) {
      inflater = LayoutInflater.from(context);
    }
    if (subStyle == 1) {
      if (doubleList == null) {
        doubleList = new DualVideoCardHolder(context, feedCallback);
      }
      ((ViewGroup) itemView).removeAllViews();
      // The layout is attached to the item view, so the child can then find its views inside it.
      inflater.inflate(R.layout.double_list_video_feed_layout, (ViewGroup) itemView, true);
      doubleList.bindViews(itemView);
    } else {
      if (multiItemScroll == null) {
        multiItemScroll = new MultiItemHolder(context, feedCallback);
      }
      ((ViewGroup) itemView).removeAllViews();
      inflater.inflate(R.layout.article_multi_item_scroll_layout, (ViewGroup) itemView, true);
      multiItemScroll.bindView(itemView);
    }
  }

  /**
   * Views are set up in ensureChild during bind instead, once the sub style is known.
   */
  @Override
  protected void bindView(View view, EventParams params) {
  }
}
