/*
 * A callback that receives whether an article query succeeded, together with the query itself.
 */
package com.ss.android.application.article.feed.prefetch;

import com.ss.android.application.article.feed.ArticleQuery;

public interface PrefetchResultCallback {
    void onResultCallBack(boolean success, ArticleQuery articleQuery);
}
