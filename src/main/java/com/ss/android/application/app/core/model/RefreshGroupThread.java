/*
 * A low-priority API thread that reloads one item's article detail and writes the fresh article
 * into ArticleStore. It then hands the article to the given Handler as message 21, with the
 * article as obj. Nothing is sent if the store is unavailable, or if the load fails or returns no
 * article.
 */
package com.ss.android.application.app.core.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailData;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.network.api.AbsApiThread;

public class RefreshGroupThread extends AbsApiThread {
    final SpipeItem item;
    final Context context;
    final Handler handler;

    public RefreshGroupThread(Context __context, Handler __handler, SpipeItem __item) {
        super("RefreshGroupThread", Priority.LOW);
        this.context = __context;
        this.handler = __handler;
        this.item = __item;
    }

    @Override
    public void run() {
        final ArticleStore cacheDb = ArticleStore.getInstance();
        if (cacheDb == null) {
            return;
        }
        final Article article = fetchArticle(cacheDb, item);
        if (article != null) {
            cacheDb.updateArticle(article);
            Message msg = handler.obtainMessage(21, article);
            handler.sendMessage(msg);
        }
    }

    /**
     * Looks up the detail by the item's group id, item id and aggregation type; any Throwable from
     * the load is swallowed and yields null.
     */
    Article fetchArticle(ArticleStore cacheDb, SpipeItem item) {
        DetailData data = null;
        try {
            data = ArticleQueryThread.loadArticleDetail(cacheDb, item.mGroupId, item.mItemId, item.mAggrType, true, "", false);
        } catch (Throwable t) {
            // ignore
        }
        return data != null ? data.article : null;
    }
}
