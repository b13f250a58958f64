/*
 * Shows one child article of a multi-article card as an image with a title and view count, at the
 * tile size the adapter gives it. bind first refills the holder's impression record for the new
 * cell, then stores the parent card and position and fills the views. A click writes that position
 * back into the parent cell and forwards the parent to the action callback. The adapter attaches
 * and detaches the single ImpressionHolder that each holder reuses.
 */
package com.ss.android.application.article.feed.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.event.NamedEvent;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.uilib.base.SSImageView;

public class ArticleMultiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
  private CellRef article;
  private int position;
  /**
   * This field sits alongside RecyclerView.ViewHolder's own itemView, and the constructor sets
   * both to the same view.
   */
  public View itemView;
  private SSImageView image;
  private TextView titleView;
  private TextView viewCountView;
  private ArticleItemActionCallback listener;
  /**
   * There is one record per holder, and it is overwritten on every bind so it describes the cell
   * currently shown.
   */
  private ImpressionHolder impression = new ImpressionHolder();

  public ArticleMultiViewHolder(View itemView,int width,int height,ArticleItemActionCallback listener) {
    super(itemView);
    this.listener = listener;
    this.itemView = itemView;
    image = (SSImageView) itemView.findViewById(R.id.article_multi_item_img);
    titleView = (TextView) itemView.findViewById(R.id.article_multi_item_title);
    viewCountView = (TextView) itemView.findViewById(R.id.article_multi_item_view_count);
    // The image gets the exact tile size. The root takes the same width but wraps its height so
    // the text below the image fits.
    ViewGroup.LayoutParams lp = image.getLayoutParams();
    lp.width = width;
    lp.height = height;
    image.setLayoutParams(lp);

    ViewGroup.LayoutParams lp2 = itemView.getLayoutParams();
    lp2.width = width;
    lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    itemView.setLayoutParams(lp2);
    // onClick uses the article and position stored by bind, so it depends on bind having run
    // first.
    itemView.setOnClickListener(this);
  }

  public void bind(CellRef parent,CellRef cell,int position) {
    // The impression is refilled before the fields change. It reads only the cell and the
    // listener.
    sendStayEvent(cell);
    this.article = parent;
    this.position = position;
    // cell.article must be non-null here.
    Article mArticle = cell.article;
    titleView.setText(mArticle.mTitle);
    GlideImageLoader2.load(image.getContext(),
    ImageInfo.getUrlFromImageInfo(cell.article.mLargeImage,false),image);
    // The count is formatted by ArticleUtils.formatCount and then placed into the view_count
    // string template.
    String template = itemView.getContext().getResources().getString(R.string.view_count);
    String viewCountStr = String.format(template, ArticleUtils.formatCount(itemView.getContext(), mArticle.mViewCount));
    viewCountView.setText(viewCountStr);
  }

  public void attachImpression(ImpressionRecyclerAdapter adapter) {
    adapter.addImpression(impression);
  }

  public void detachImpression(ImpressionRecyclerAdapter adapter) {
    adapter.removeImpression(impression);
  }

  @Override
  public void onClick(View v) {
    // The parent card records which child was tapped, and the enter-position parameter is set
    // before the action callback runs.
    this.article.lastIndex = this.position;
    listener.getEventParamHelper().putString("detail_content_enter_position","content");
    listener.onCellViewAction(article,v);

  }

  /**
   * Fills the holder's impression record for the given cell with its key, ids and statistics
   * parameters.
   */
  private void sendStayEvent(CellRef cellRef) {
    Article mArticle = cellRef.article;
    String key = mArticle.buildKey();
    StatisticEvents.ArticleParams params = new StatisticEvents.ArticleParams();
    // Parameters are merged in this order: the listener's impression helper, the article's stat
    // item, the "Article Stay" named event, and then the cell's logExtra JSON.
    params.combineEvent(listener == null ? null : listener.getImpressionHelper());
    params.combineEvent(mArticle.toStatItem());
    params.combineEvent(new NamedEvent("Article Stay"));
    params.combineJsonObject(cellRef.logExtra);
    params.mLogPb = mArticle.mLogPb;
    params.mImprId = mArticle.mImprId;
    params.mArticleClass = mArticle.mArticleClass;
    params.mArticleSubClass = mArticle.mArticleSubClass;
    params.mMediaId = String.valueOf(mArticle.mMediaId);
    // enter_from is read as a String at scope 2.
    params.mEnterFrom = listener.getEventParamHelper().getParamScoped(String.class,"enter_from", 2);
    params.mTopicId = EventParamsKt.joinTopicIds(mArticle.mTopicList);
    // The article's buildKey value is the impression key. The group id is passed as a string, and
    // the item id and aggregation type follow their labels.
    impression.setData(
        1,
        key,
        String.valueOf(mArticle.mGroupId),
        "",
        "Item ID",
        mArticle.mItemId,
        "Aggr Type",
        mArticle.mAggrType,
        params,
        mArticle.mTitle
    );
  }
}
