/*
 * View holder for one DiscoveryCard: it makes the card on its first bindView, picks divider
 * visibility from the neighbouring rows, resolves any pending parse on the cell and then hands the
 * cell to the card. When the base class allows an impression report, the card builds its per-tile
 * records, and open, close and action callbacks go to the card's impression hooks.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * the holder for the discovery card
 */

public class DiscoveryCardHolder extends FeedCardViewHolder implements ActionListener,
    VisibilityListener {

  /**
   * Made lazily in bindView; the null checks below cover calls that come before it exists.
   */
  private DiscoveryCard card;

  public DiscoveryCardHolder(ViewGroup parent, Context context,
      ArticleListAdapter adapter, ArticleItemActionCallback feedContext, EventParams initParams) {
    super(parent, context, adapter, feedContext, initParams);
  }

  @Override
  protected void bindView(View view, EventParams params) {
    if (card == null) {
      card = new DiscoveryCard(context, feedCallback);
    }
    card.bindView(view, params);
  }

  /**
   * Example: a type 21 cell at position 3 whose row 2 is also type 21 hides its divider, while one
   * after a row of another type shows it. The card is used without a null check, so bindView must
   * have run.
   */
  @Override
  public void bind(CellRef article, int position, AtomicBoolean listScrollChangeState) {
    // cell type 21: a discovery card following another one or at the top hides its divider
    if (position != 0 && article.cellType == 21 &&
        adapter.getItem(position - 1) instanceof CellRef &&
        ((CellRef) adapter.getItem(position - 1)).cellType == 21) {
      hideDivider();
    } else if ((position == 0 && article.cellType == 21)) {
      hideDivider();
    } else {
      showDivider();
    }
    // The pending parse is resolved before binding so that the card reads the parsed fields.
    if (article.pendingParse) {
      article.resolvePending();
    }
    card.bindArticle(article);
  }

  @Override
  public boolean canReportImpression(EventParams eventParams) {
    // A report is only built when the base class allows it; the result is passed through
    // unchanged.
    boolean canReport = super.canReportImpression(eventParams);
    if (canReport) {
      card.reportImpressions(eventParams);
    }
    return canReport;
  }

  /**
   * The card itself tracks impressions for this row.
   */
  @Override
  public ImpressionHolder getImpressionTracker() {
    return card;
  }

  public void showDivider() {
    if (card != null) {
      card.showDivider();
    }
  }

  public void hideDivider() {
    if (card != null) {
      card.hideDivider();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.article_discovery_card_layout_venus;
  }

  @Override
  public void onOpen() {
    if (card != null) {
      card.onImpressionStart();
    }
  }

  @Override
  public void onClose() {
    if (card != null) {
      card.onImpressionEnd();
    }
  }

  @Override
  public void onAction() {
    if (card != null) {
      card.onImpressionPause();
    }
  }
}
