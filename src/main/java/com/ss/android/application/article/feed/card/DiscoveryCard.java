/*
 * Renders a discovery card of up to four article tiles, each with a cover image, title, source and
 * an optional video duration or gallery mark, and logs show, click, more and refresh events.
 * bindView must run first to find the views, build the four tiles and the spinner animation;
 * bindArticle then fills the title and tiles from the cell's child list. The refresh controls load
 * a new set through a BreakingNewsLoader that is made once, and its callback feeds showItems
 * again. The bound CellRef in `article` is shared by the tiles, the loggers and impression
 * reporting.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.discovery.DiscoveryMoreActivity;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.event.NamedEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams.DiscoveryCardClickEvent;
import com.ss.android.framework.statistic.event.StatEventParams.DiscoveryCardShowEvent;
import com.ss.android.framework.statistic.event.StatEventParams.DiscoveryChangeVideoClickEvent;
import com.ss.android.framework.statistic.event.StatEventParams.DiscoveryMoreClickEvent;
import com.ss.android.framework.statistic.event.StatisticEvents.ArticleParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryCard extends ImpressionHolder implements View.OnClickListener {

  /**
   * Callback for the refresh loader: in refresh, onLoaded shows the given cells, and both methods
   * clear the loading flag and stop the spinning icon.
   */
  public interface LoadListener {

    void onLoaded(List<CellRef> items);

    void onLoadFailed();
  }

  /**
   * One tile of the card, as an inner class so that its click handler can read the card's bound
   * cell, context and feedContext.
   */
  private class DiscoveryItem {

    private View itemView;
    private SSImageView cover;
    private SSTextView sourceName;
    private SSTextView titleView;
    private SSTextView infoView;
    private View playIcon;
    private SSImageView galleryIcon;
    private View infoLayout;

    /**
     * Position given to the last successful bind, written into the card cell's displayFlag when
     * the tile is tapped.
     */
    private int index;

    public DiscoveryItem(View view) {
      itemView = view;
      cover = (SSImageView) view.findViewById(R.id.cover);
      sourceName = (SSTextView) view.findViewById(R.id.source_name);
      titleView = (SSTextView) view.findViewById(R.id.item_title);
      infoView = (SSTextView) view.findViewById(R.id.item_info);
      playIcon = view.findViewById(R.id.icon_play);
      galleryIcon = (SSImageView) view.findViewById(R.id.gallery_ic);
      infoLayout = view.findViewById(R.id.item_info_layout);
      // On tap, `article` is the card's CellRef, not this tile's cell, so the whole card cell and
      // this tile's cover go to feedContext, after the click is logged and the entry position is
      // tagged as content.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          logItemClick();
          article.displayFlag = index;
          feedContext.getEventParamHelper().putString("detail_content_enter_position", "content");
          feedContext.onCellViewAction(article, cover);
        }
      });
    }

    /**
     * A cell without an article is skipped and the tile keeps its previous content and index;
     * otherwise the source line prefers the author name and falls back to the source.
     */
    public void bind(CellRef ref, int position) {
      if (ref.article == null) {
        return;
      }
      index = position;
      Article article = ref.article;
      titleView.setText(ref.title);
      if (sourceName != null) {
        sourceName.setText(
            !StringUtils.isEmpty(article.mAuthorName) ? article.mAuthorName : article.mSource);
      }

      // Sizes are read at bind time and can be 0 if the cover has not been laid out yet.
      int width = cover.getWidth();
      int height = cover.getHeight();
      // The first usable image wins: the first entry of the image list, then the middle image,
      // then the large image, else only the placeholder is shown.
      if (article.mImageInfoList != null && article.mImageInfoList.size() > 0) {
        GlideImageLoader2
            .loadImage(context, ImageInfo.getUrlFromImageInfo(article.mImageInfoList.get(0), false),
                cover, R.drawable.venus_default_simple_image_placeholder, null, width, height,
                false);
      } else if (article.mMiddleImage != null) {
        GlideImageLoader2
            .loadImage(context, ImageInfo.getUrlFromImageInfo(article.mMiddleImage, false), cover,
                R.drawable.venus_default_simple_image_placeholder, null, width, height, false);
      } else if (article.mLargeImage != null) {
        GlideImageLoader2
            .loadImage(context, ImageInfo.getUrlFromImageInfo(article.mLargeImage, false), cover,
                R.drawable.venus_default_simple_image_placeholder, null, width, height, false);
      } else {
        cover.setImageResource(R.drawable.venus_default_simple_image_placeholder);
      }
      // styles 7 and 61 show the video duration, 16 and 62 the gallery info
      switch (article.mListStyle) {
        case 7:
        case 61:
          showVideoInfo(article);
          break;
        case 16:
        case 62:
          showTextInfo(ref);
          break;
        default:
          hideVideoInfo();
          break;
      }
    }

    private void hideVideoInfo() {
      ViewUtils.setVisibilitySafely(playIcon, View.GONE);
      ViewUtils.setVisibilitySafely(infoLayout, View.GONE);
    }

    private void showVideoInfo(Article article) {
      ViewUtils.setVisibilitySafely(infoLayout, View.VISIBLE);
      ViewUtils.setVisibilitySafely(galleryIcon, View.GONE);
      ViewUtils.setVisibilitySafely(playIcon, View.VISIBLE);
      // Styles 7 and 61 expect the article's mVideo to be set, as its duration is read without a
      // check.
      infoView.setText(FeedViewBinder.formatDurationSeconds(article.mVideo.duration));
    }

    private void showTextInfo(CellRef ref) {
      ViewUtils.setVisibilitySafely(infoLayout, View.VISIBLE);
      ViewUtils.setVisibilitySafely(galleryIcon, View.VISIBLE);
      ViewUtils.setVisibilitySafely(playIcon, View.GONE);
      infoView.setText(ref.galleryMark);
    }
  }

  /**
   * Card cell last bound; showItems replaces its cellList, so reports and later refreshes use the
   * tiles currently shown.
   */
  private CellRef article;
  private Context context;
  /**
   * Holds the four tiles made in bindView, in layout order item_0 to item_3.
   */
  private List<DiscoveryItem> items = new ArrayList<>(4);
  private SSTextView titleView;
  private SSTextView moreView;
  private SSTextView refreshText;
  private View refreshIcon;
  private View topDivider;
  private View bottomBar;
  private Animation rotateAnimation;
  private BreakingNewsLoader loader;
  private String viewTab;
  private ArticleItemActionCallback feedContext;

  /**
   * Set while a refresh request is in flight so that further taps are ignored; reset by either
   * listener callback.
   */
  private Boolean loading = false;

  public DiscoveryCard(Context context, ArticleItemActionCallback feedContext) {
    this.context = context;
    this.feedContext = feedContext;
  }

  public void bindView(View view, EventParams args) {
    titleView = (SSTextView) view.findViewById(R.id.discover_title);
    moreView = (SSTextView) view.findViewById(R.id.more);
    refreshText = (SSTextView) view.findViewById(R.id.refresh_text);
    refreshIcon = view.findViewById(R.id.refresh_icon);
    bottomBar = view.findViewById(R.id.bottom_bar_container);
    topDivider = view.findViewById(R.id.discover_top_divider);
    moreView.setOnClickListener(this);
    bottomBar.setOnClickListener(this);
    refreshText.setOnClickListener(this);
    refreshIcon.setOnClickListener(this);

    items.add(new DiscoveryItem(view.findViewById(R.id.item_0)));
    items.add(new DiscoveryItem(view.findViewById(R.id.item_1)));
    items.add(new DiscoveryItem(view.findViewById(R.id.item_2)));
    items.add(new DiscoveryItem(view.findViewById(R.id.item_3)));

    // One turn from 1 to 360 degrees around the icon's centre every 500 ms, repeated at constant
    // speed until the load callback calls clearAnimation.
    rotateAnimation = new RotateAnimation(
        1f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setDuration(500);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    // viewTab is copied into every event the card logs.
    viewTab = String.valueOf(args.getParamScoped("view_tab", 2));
  }

  /**
   * A null cell is ignored; each accepted bind logs one show event for the card.
   */
  public void bindArticle(CellRef ref) {
    if (ref == null) {
      return;
    }
    this.article = ref;
    titleView.setText(ref.title);
    showItems(ref.cellList);
    logArticleShow();
  }

  @Override
  public void onClick(View v) {
    // The more link opens the list page; the bottom bar, refresh text and refresh icon all start
    // the same refresh.
    if (v == moreView) {
      openMore();
    } else if (v == refreshIcon || v == refreshText || v == bottomBar) {
      refresh();
    }
  }

  /**
   * At most four tiles are filled; an empty or null list changes nothing and keeps the old
   * cellList. The card cell must already be bound, since the list is stored into it. Example: 2
   * cells leave i at 2, so tiles 0 and 1 show and tiles 2 and 3 are GONE; 1 cell makes tile 1
   * INVISIBLE so it keeps its space; 3 cells make tile 3 INVISIBLE; 4 or more show all four.
   */
  public void showItems(List<CellRef> refs) {
    if (refs != null && refs.size() > 0) {
      int itemSize = refs.size() > 4 ? 4 : refs.size();
      int i = 0;
      for (; i < itemSize; i++) {
        if (items.get(i) == null) {
          continue;
        }
        ViewUtils.setVisibilitySafely(items.get(i).itemView, View.VISIBLE);
        items.get(i).bind(refs.get(i), i);
      }
      if (i == 1) {
        ViewUtils.setVisibilitySafely(items.get(1).itemView, View.INVISIBLE);
        ViewUtils.setVisibilitySafely(items.get(2).itemView, View.GONE);
        ViewUtils.setVisibilitySafely(items.get(3).itemView, View.GONE);
      } else if (i == 2) {
        ViewUtils.setVisibilitySafely(items.get(2).itemView, View.GONE);
        ViewUtils.setVisibilitySafely(items.get(3).itemView, View.GONE);
      } else if (i == 3) {
        ViewUtils.setVisibilitySafely(items.get(3).itemView, View.INVISIBLE);
      }
      article.cellList = refs;
    }
  }

  /**
   * Builds one impression record per shown tile, at most four, each merging the impression helper,
   * the article's stat item, an "Article Stay" event and the cell's logExtra, then registers them
   * as one group keyed by the first tile.
   */
  public void reportImpressions(EventParams initParamsView) {
    if (article == null || article.cellList == null) {
      return;
    }
    List<ImpressionData> evtList = new ArrayList<>();
    int size = article.cellList.size() > 4 ? 4 : article.cellList.size();
    for (int i = 0; i < size; i++) {
      CellRef ref = article.cellList.get(i);
      Article art = ref.article;
      // A tile without an article ends the whole report, so no group is registered.
      if (art == null) {
        return;
      }
      ArticleParams sb = new ArticleParams();
      sb.combineEvent(feedContext == null ? null : feedContext.getImpressionHelper());
      sb.combineEvent(art.toStatItem());
      sb.combineEvent(new NamedEvent("Article Stay"));
      sb.combineJsonObject(ref.logExtra);
      sb.mLogPb = art.mLogPb;
      sb.mImprId = art.mImprId;
      sb.mArticleClass = art.mArticleClass;
      sb.mArticleSubClass = art.mArticleSubClass;
      sb.mMediaId = String.valueOf(art.mMediaId);
      sb.mEnterFrom = initParamsView.getParamScoped(String.class, "enter_from", 2);
      sb.mTopicId = EventParamsKt.joinTopicIds(art.mTopicList);
      // Every record carries the card title as its theme, not the tile's own title.
      sb.mTheme = article.title;

      ImpressionData data = new ImpressionData();
      data.type = 1;
      // Keys take the form "1_" followed by the article's built key, matching the type set above.
      data.key = data.type + "_" + art.buildKey();
      data.itemId = String.valueOf(art.mGroupId);
      data.category = "";
      data.statistic = sb;
      evtList.add(data);
    }

    if (article.cellList != null && article.cellList.size() > 0) {
      Article first = article.cellList.get(0).article;
      if (first == null) {
        return;
      }
      // The group is identified by the first tile's key and group id, with the collected records
      // attached.
      setGroupData(1, first.buildKey(), String.valueOf(first.mGroupId), null, evtList);
    }
  }

  /**
   * The list page gets the card's category parameter, its load-more category and its title; the
   * card must be bound first.
   */
  private void openMore() {
    logMoreClick();
    Intent intent = new Intent(context, DiscoveryMoreActivity.class);
    intent.putExtra("category_parameter", article.categoryParameter);
    intent.putExtra("category", article.loadMoreCategory);
    intent.putExtra("discovery_title", article.title);
    context.startActivity(intent);
  }

  private void refresh() {
    if (loading) {
      return;
    }
    logRefreshClick();
    // The loader and its listener are made on the first refresh and reused, so later loads call
    // back into this same card.
    if (loader == null) {
      loader = new BreakingNewsLoader();
      loader.listener = new LoadListener() {
        @Override
        public void onLoaded(List<CellRef> refs) {
          showItems(refs);
          loading = false;
          refreshIcon.clearAnimation();
        }

        @Override
        public void onLoadFailed() {
          loading = false;
          refreshIcon.clearAnimation();
        }
      };
    }
    // The flag and the spinner are set before the request, so a callback that arrives straight
    // away still resets them.
    loading = true;
    refreshIcon.startAnimation(rotateAnimation);
    loader.loadBreakingNews(article);
  }

  /**
   * The null check lets the holder call this before bindView has found the divider.
   */
  public void hideDivider() {
    if (topDivider != null) {
      topDivider.setVisibility(View.GONE);
    }
  }

  public void showDivider() {
    if (topDivider != null) {
      topDivider.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Each of the four log methods sends the card title and view tab, and each needs a bound card
   * cell for the title.
   */
  private void logRefreshClick() {
    DiscoveryChangeVideoClickEvent evt = new DiscoveryChangeVideoClickEvent();
    evt.mTheme = article.title;
    evt.mViewTab = viewTab;
    EventReporter.reportEvent(evt);
  }

  private void logMoreClick() {
    DiscoveryMoreClickEvent evt = new DiscoveryMoreClickEvent();
    evt.mTheme = article.title;
    evt.mViewTab = viewTab;
    EventReporter.reportEvent(evt);
  }

  private void logArticleShow() {
    DiscoveryCardShowEvent evt = new DiscoveryCardShowEvent();
    evt.mTheme = article.title;
    evt.mViewTab = viewTab;
    EventReporter.reportEvent(evt);
  }

  private void logItemClick() {
    DiscoveryCardClickEvent evt = new DiscoveryCardClickEvent();
    evt.mTheme = article.title;
    evt.mViewTab = viewTab;
    EventReporter.reportEvent(evt);
  }

  /**
   * The holder forwards its open, close and action callbacks to these three hooks, which do
   * nothing here.
   */
  public void onImpressionStart() {
  }

  public void onImpressionEnd() {
  }

  public void onImpressionPause() {
  }
}
