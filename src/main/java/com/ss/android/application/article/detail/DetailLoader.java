/*
 * Loads articles and their details off the main thread through two AsyncLoader queues and hands
 * the results to a weakly held listener. loadArticle queues a store query whose result goes to
 * onArticleLoaded. preloadArticle queues a detail load whose result goes to onDetailLoaded.
 * pauseLoad, resumeLoad and cancelLoad act on both queues together.
 */
package com.ss.android.application.article.detail;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.async.loader.AsyncLoader;

import java.lang.ref.WeakReference;

/**
 * 用于预加载Article和Detail
 */
public class DetailLoader {
    private Context context;
    AsyncLoader<String, Article, SpipeItem, Void, DetailData> cacheA;
    AsyncLoader<String, Article, SpipeItem, Void, DetailData> cacheC;
    private ArticleStore appCore;

    /**
     * Weak so the loader does not hold its listener alive; results that arrive after the listener
     * is collected are dropped.
     */
    private WeakReference<DetailLoadListener> listenerRef;

    public DetailLoader(Context context, DetailLoadListener listener) {
        this.context = context;
        this.listenerRef = new WeakReference<DetailLoadListener>(listener);
        this.appCore = ArticleStore.getInstance();
        // The loaders can use the proxy fields here because Java runs field initializers before
        // the constructor body.
        cacheA = new AsyncLoader<String, Article, SpipeItem, Void, DetailData>(6, 1, articleLoader);
        cacheC = new AsyncLoader<String, Article, SpipeItem, Void, DetailData>(detailLoader);
    }

    public void loadArticle(String id, Article article, SpipeItem item) {
        cacheA.load(id, article, item, null);
    }

    AsyncLoader.LoaderProxy<String, Article, SpipeItem, Void, DetailData> articleLoader =
        new AsyncLoader.LoaderProxy<String, Article, SpipeItem, Void, DetailData>() {

            @Override
            public DetailData doInBackground(String id, Article article, SpipeItem item) {
                // fromDB is true exactly when the caller passed no Article.
                return fetchArticle(item, article == null);
            }

            @Override
            public void onLoaded(String id, Article article, SpipeItem item, Void aVoid, DetailData data) {
                DetailLoadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onArticleLoaded(article, item, data);
                }
            }
        };

    /**
     * Returns null when the store finds nothing or throws; only the article and its group id, item
     * id and aggr type are filled.
     */
    private DetailData fetchArticle(SpipeItem item, boolean fromDB) {
        try {
            Article found = appCore.queryArticle(item, fromDB);
            if (found == null) {
                return null;
            }
            DetailData data = new DetailData();
            data.article = found;
            data.groupId = found.mGroupId;
            data.itemId = found.mItemId;
            data.aggrType = found.mAggrType;
            return data;
        } catch (Exception e) {

        }
        return null;
    }

    public void preloadArticle(String id, Article article, SpipeItem item) {
        cacheC.load(id, article, item, null);
    }

    AsyncLoader.LoaderProxy<String, Article, SpipeItem, Void, DetailData> detailLoader =
        new AsyncLoader.LoaderProxy<String, Article, SpipeItem, Void, DetailData>() {

            @Override
            public DetailData doInBackground(String id, Article article, SpipeItem item) {
                // The same rule as articleLoader: fromDB is true exactly when no Article was
                // passed.
                return fetchDetail(item, article == null);
            }

            @Override
            public void onLoaded(String id, Article article, SpipeItem item, Void aVoid, DetailData data) {
                DetailLoadListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onDetailLoaded(id, article, data);
                }
            }
        };

    DetailData fetchDetail(SpipeItem item, boolean fromDB) {
        // Returns null for a null item, a negative group id, or an Article that uses trans code;
        // load failures are logged and also give null.
        if (item != null && item.mGroupId >= 0) {
            if (item instanceof Article && ((Article) item).shouldUseTransCode()) {
                return null;
            }

            DetailData data = null;
            try {
                data = ArticleQueryThread.loadArticleDetail(appCore, item.mGroupId, item
                            .mItemId, item.mAggrType, fromDB, null, item.mFromPush);
            } catch (Throwable e) {
                Logger.error("DetailLoader", "get article detail exception: " + e);
            }
            return data;
        }
        return null;
    }

    /**
     * Each call checks both loaders for null and applies the same action to each.
     */
    public void pauseLoad() {
        if (cacheA != null) {
            cacheA.pause();
        }
        if (cacheC != null) {
            cacheC.pause();
        }
    }

    public void resumeLoad() {
        if (cacheA != null) {
            cacheA.resume();
        }
        if (cacheC != null) {
            cacheC.resume();
        }
    }

    public void cancelLoad() {
        if (cacheA != null) {
            cacheA.stop();
        }
        if (cacheC != null) {
            cacheC.stop();
        }
    }

    public interface DetailLoadListener {
        void onArticleLoaded(Article article, SpipeItem item, DetailData data);

        void onDetailLoaded(String id, Article article, DetailData detailData);
    }
}
