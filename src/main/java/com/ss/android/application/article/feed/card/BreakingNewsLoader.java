/*
 * Loads breaking-news cells for a card on a new ArticleQueryThread and hands the outcome to
 * listener. loadBreakingNews builds an ArticleQuery from the cell's load-more category, behot time
 * and category parameters. The FeedHandler routes the result back to onResult.
 */
package com.ss.android.application.article.feed.card;

import com.ss.android.application.BVApplication;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedCallback;
import com.ss.android.application.article.feed.FeedHandler;

import java.util.List;

public class BreakingNewsLoader implements FeedCallback {
    /**
     * Increases on each request and is passed to the query as its sequence number.
     */
    private int requestSeq;
    private final FeedHandler callback = new FeedHandler(this);
    public DiscoveryCard.LoadListener listener;

    public void loadBreakingNews(final CellRef cellRef) {
        requestSeq++;
        ArticleQuery cardQuery =
                new ArticleQuery(1, requestSeq, cellRef.loadMoreCategory, "",
                    false, 0, cellRef.behotTime, 4, false, false, null, null, null,
                     cellRef.categoryParameter, "Discovery");
        cardQuery.hasLocalLoaded = false;
        cardQuery.forceRefreshAfterLocalLoaded = false;
        new ArticleQueryThread(BVApplication.getInstance(), callback, cardQuery).start();
    }

    /**
     * listener must be set before a load. A successful query with at least one cell goes to
     * onLoaded; anything else, including a null or empty list, goes to onLoadFailed.
     */
    @Override public void onResult(boolean isSuccess, ArticleQuery query) {
        List<CellRef> data = query.data;
        if (isSuccess && data != null && data.size() >= 1) {
            listener.onLoaded(data);
        } else {
            listener.onLoadFailed();
        }
    }

    /**
     * Errors are not forwarded, so only onResult reaches the listener.
     */
    @Override public void onFeedError(int errorCode) {

    }
}
