/*
 * Warms up an article's detail when it is opened from the feed, taking one of three paths. It
 * loads the native transcode through ArticleDetailHelper, preloads the article URL through
 * WebPreloadManager, or queues a background check on AsyncLoader. For that check the loader calls
 * mLoadCallback's doInBackground, then onLoaded with its result. The article is marked
 * content-loaded once a detail with non-empty logExtra is found. resumePreload and release control
 * the loader; after release the background path does nothing.
 */
package com.ss.android.application.article.feed.adapter.helper;

import android.content.Context;

import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailData;
import com.ss.android.application.article.detail.newdetail.ArticleDetailHelper;
import com.ss.android.application.article.detail.newdetail.webview.WebPreloadManager;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.framework.async.loader.AsyncLoader;
import com.ss.android.network.utils.NetworkMonitor;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * Preloads article details for articles opened from the feed
 */

public class ArticleOpener {

    private Context mContext;
    /**
     * Both flags are recomputed on every openArticle call and only hold the choice made for the
     * last article.
     */
    private boolean mUseNewDetail = false;
    private boolean mUseWebView = false;
    /**
     * Created lazily on the first native preload and reused for later articles.
     */
    private ArticleDetailHelper mNewDetailHelper;

    private AsyncLoader<String, Article, Void, Void, Boolean> mPreloadLoader;


    public ArticleOpener(Context context) {
        mContext = context;
        mPreloadLoader = new AsyncLoader<String, Article, Void, Void, Boolean>(32, 1, mLoadCallback);
    }

    public void openArticle(Article article) {
        if (article == null) return;

        // The native path needs both the preload setting and an article that should use
        // transcoding. It takes precedence over the web path even when transcode URLs are allowed.
        mUseNewDetail = DisplaySettings.getInstance().isNativePreloadEnabled() && article.shouldUseTransCode();
        mUseWebView = article.isTranscodeUrlAllowed();
        if (mUseNewDetail) {
            // Preload article detail
            if (!article.isPreloadedNativeTransCode()) {
                // The flag is set before loading so that opening the same article again does not
                // start a second load.
                article.setPreloadedNativeTransCode(true);
                if (mNewDetailHelper == null) {
                    mNewDetailHelper = new ArticleDetailHelper(mContext, null, true, null);
                }
                mNewDetailHelper.loadArticle(article);
            }
        } else if(mUseWebView){
            WebPreloadManager manager = WebPreloadManager.Companion.getOrCreate(DisplaySettings.getInstance().getDetailWebPreload());
            // getOrCreate may return null, and then nothing is preloaded.
            if(manager != null) manager.preload(
                    article.mArticleUrl
            );
        } else {
            // Only articles that still need content are queued, and only while the network is
            // connected and the loader has not been released.
            if (article.needsContentLoad()) {
                // Otherwise load the article content in the background.
                if (NetworkMonitor.getInstance().isConnected() && mPreloadLoader != null) {
                    // Queued under the group and item id key from Article.getItemKey.
                    mPreloadLoader.load(Article.getItemKey(article.mGroupId, article.mItemId), article, null, null);
                }
            }
        }
    }

    public void resumePreload() {
        if (mPreloadLoader != null) {
            mPreloadLoader.resume();
        }
    }

    public void release() {
        if (mPreloadLoader != null) {
            mPreloadLoader.stop();
        }
        // With the loader nulled, later openArticle and resumePreload calls skip it.
        mPreloadLoader = null;
    }

    AsyncLoader.LoaderProxy<String, Article, Void, Void, Boolean> mLoadCallback =
            new AsyncLoader.LoaderProxy<String, Article, Void, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String s, Article article, Void aVoid) {
                    return ArticleOpener.this.isContentCached(article);
                }

                @Override
                public void onLoaded(String s, Article article, Void aVoid, Void aVoid2, Boolean result) {
                    ArticleOpener.this.markContentLoaded(article, result);
                }
            };

    /**
     * Checks ArticleStore first, where a detail with non-empty logExtra counts as cached.
     * Otherwise the result of ArticleQueryThread.loadArticleDetail decides. A Throwable keeps the
     * last detail read, so a failure after an empty store result returns false.
     */
    private boolean isContentCached(Article article) {
        if (article == null) {
            return false;
        }
        DetailData detailData = null;
        try {
            ArticleStore api = ArticleStore.getInstance();
            if (api != null) {
                detailData = api.getArticleDetail(article, false);
            }
            if (detailData != null && !StringUtils.isEmpty(detailData.logExtra)) {
                return true;
            }

            detailData = ArticleQueryThread.loadArticleDetail(api, article.mGroupId, article.mItemId, article.mAggrType,
                    false, null, false);
        } catch (Throwable e) {
            // ignored, treated as not cached
        }
        if ((detailData == null) || (StringUtils.isEmpty(detailData.logExtra))) {
            return false;
        }
        return true;
    }

    private void markContentLoaded(Article article, boolean loaded) {
        // Only a true result changes the article; mContentLoaded is never set back to false here.
        if (!loaded) {
            return;
        }
        if (article == null) {
            return;
        }

        article.mContentLoaded = true;
    }

}
