/*
 * Loads a further page of feed articles on a background thread and posts each outcome to the
 * default EventBus as a RecommendPageData. loadArticles builds a query from a time cursor and runs
 * it on an ArticleQueryThread, and the FeedHandler passes the reply back to onResult. The loading
 * flag blocks overlapping loads, and requestId lets onResult reject replies from earlier queries.
 * The list given to loadArticles is kept and merged with the fetched page, and the reply's
 * bottomTime becomes the cursor for the next call.
 */
package com.ss.android.application.article.feed.cards;

import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.CellRefComparator;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.recommend.model.RecommendPageData;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ArticleFeedLoader implements FeedCallback {
  private boolean loading = false;
  private List<CellRef> articles;
  private long behotTime;
  private int requestId;
  private WeakReference<ArticleQueryThread> loadTask;
  private final FeedHandler taskListener = new FeedHandler(this);

  public void loadArticles(List<CellRef> articles) {
    // A call made while a query is in flight is dropped, not queued. Only onResult clears the
    // flag.
    if (loading) {
      return;
    }
    long bt = behotTime;
    // The cursor is the older of the stored bottom time (when set) and the last given article's behotTime, so
    // paging never goes back to newer items. An empty list uses the stored time.
    if (articles.size() > 0) {
      CellRef article = articles.get(articles.size() - 1);
      if (bt <= 0 || bt > article.behotTime)
        bt = article.behotTime;
    }
    this.articles = articles;
    loading = true;
    // The id goes into the query, so onResult can compare it with query.reqId and treat a reply
    // from an earlier query as a failure.
    requestId++;
    ArticleQuery aq = new ArticleQuery(1, requestId, "350", "",
        false, 0L, bt, 20,
        false, false,
        null, null, null, "", "General");
    aq.hasLocalLoaded = false;
    aq.forceRefreshAfterLocalLoaded = false;
    // Any earlier thread that is still reachable is cancelled before the new one starts, so only
    // the latest task is tracked.
    cancelTask();
    ArticleQueryThread task = new ArticleQueryThread(BVApplication.getInstance(), taskListener, aq);
    task.start();
    loadTask = new WeakReference<>(task);
  }

  @Override
  public void onResult(boolean success, ArticleQuery query) {
    RecommendPageData data = new RecommendPageData();
    data.hasNext = false;
    // The flag is cleared before the failure and staleness check, so even a rejected reply lets
    // the next loadArticles run.
    loading = false;
    if (!success || query == null || requestId != query.reqId) {
      EventBus.getDefault().post(data);
      return;
    }
    AppData appData = AppData.getInstance();
    // The fetched cells go through AppData's merge first and are then merged with the list passed
    // to loadArticles.
    List<CellRef> list = appData.mergeCellRefs(query.data);
    list = CellRefListUtils.mergeCellListsInto(articles, list, false);

    // Only a positive bottomTime moves the cursor. A zero or negative value keeps the old one for
    // the next call.
    if (query.bottomTime > 0)
      behotTime = query.bottomTime;
    if (list != null && !list.isEmpty()) {
      Collections.sort(list, new CellRefComparator(0));
      data.articles = list;
    }
    // Cells without an article are removed, because ArticleMultiViewHolder.bind reads cell.article
    // without a check.
    if (data.articles != null) {
      Iterator<CellRef> it = data.articles.iterator();
      while (it.hasNext()) {
        if (it.next().article == null) {
          it.remove();
        }
      }
    }
    // Success posts hasNext true even when the merged list was empty and data.articles stayed
    // null.
    data.hasNext = true;
    EventBus.getDefault().post(data);
  }

  @Override
  public void onFeedError(int errorType) {
  }

  private void cancelTask() {
    ArticleQueryThread task = loadTask != null ? loadTask.get() : null;
    if (task != null) {
      task.cancel();
    }
    // The field is cleared whether or not the referenced thread was still alive.
    loadTask = null;
  }
}
