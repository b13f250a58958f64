/*
 * Adapter for a multi-article card: it shows one item view per child CellRef and then a single
 * footer row. The constructor derives a fixed tile size from the screen width and passes it to
 * every item holder. addItems appends children and copies the full list into the parent cell. Each
 * bound item holder registers its ImpressionHolder with this adapter and removes it when recycled,
 * and getListener creates the impression recorder the first time it is asked for.
 */
package com.ss.android.application.article.feed.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleMultiAdapter extends ImpressionRecyclerAdapter {
  private List<CellRef> items = new ArrayList<>();
  private CellRef article;
  private ArticleItemActionCallback actionCallback;
  private int itemWidth;
  private int itemHeight;

  public ArticleMultiAdapter(CellRef article, ArticleItemActionCallback listener) {
    this.article = article;
    this.actionCallback = listener;
    int width = ViewUtils.getScreenWidth(BVApplication.getInstance());
    // Sizes are scaled against a 340-unit design width, multiplying before dividing. On a 1080 px
    // screen, subStyle 2 gives 1080*234/340 = 743 by 1080*310/340 = 984, and other styles give 397
    // by 708.
    if (article.subStyle == 2) {
      itemWidth = width * 234 / 340;
      itemHeight = width * 310 / 340;
    } else {
      itemWidth = width * 125 / 340;
      itemHeight = width * 223 / 340;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Type 1 is an article tile and type 2 is the footer, matching getItemViewType.
    if(viewType == 1){
      View view = inflater.inflate(R.layout.article_multi_item_layout,parent,false);
      return new ArticleMultiViewHolder(view,itemWidth,itemHeight,actionCallback);
    }else if(viewType == 2){
      View view = inflater.inflate(R.layout.article_multi_item_footer_layout,parent,false);
      return new FooterViewHolder(view);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The footer holder matches neither check, so binding it does nothing. Item positions stay
    // below items.size() because the footer always comes last.
    if (holder instanceof ArticleMultiViewHolder) {
      CellRef cell = items.get(position);
      ArticleMultiViewHolder viewHolder = (ArticleMultiViewHolder) holder;
      viewHolder.bind(article, cell, position);
      // The impression is added on every bind and removed only in onViewRecycled.
      viewHolder.attachImpression(this);
    }
    if (holder instanceof BlankViewHolder) {
      BlankViewHolder blankViewHolder = (BlankViewHolder) holder;
      blankViewHolder.bind();
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder instanceof ArticleMultiViewHolder) {
      ((ArticleMultiViewHolder) holder).detachImpression(this);
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
  }

  @Override
  public int getItemViewType(int position) {
    // The last position is always the footer. With 3 items, positions 0 to 2 are articles and 3 is
    // the footer, and with no items only the footer remains.
    if(position == getItemCount() - 1)
      return 2;
    return 1;
  }

  @Override
  public int getItemCount() {
    return items.size() + 1;
  }

  @Override
  public ImpressionTracker getListener() {
    EventParams ep = actionCallback.getEventParamHelper();
    String categoryName = "";
    if (ep != null) {
      // category_name is read at scope 2. A missing or non-String value leaves the empty string.
      Object obj = ep.getParamScoped("category_name", 2);
      if (obj instanceof String) {
        categoryName = (String) obj;
      }
    }
    // The recorder is built once, so the category read on the first call stays in effect for later
    // calls.
    if (listener == null) {
      listener = ImpressionManager.getInstance().getRecorder(
          null, 1, categoryName, actionCallback.getEventParamHelper());
    }
    return listener;
  }

  public void setArticle(CellRef article) {
    // Only later binds see the new parent. Existing items are kept.
    this.article = article;
  }

  public void clearItems(){
    // Neither article.items nor the adapter's observers are told about the clear.
    items.clear();
  }

  public void addItems(List<CellRef> items) {
    if(items == null) return;
    // A null list is ignored. After each append, the parent's items field is replaced with a fresh
    // copy of everything accumulated so far. No change notification is sent.
    this.items.addAll(items);
    article.items = new ArrayList<>(this.items);
  }

  public List<CellRef> getItems() {
    // Returns the live list, not a copy.
    return items;
  }
}
