/*
 * Feed callback that receives an article query result and indexes its cells by article item id.
 */
package com.ss.android.application.article.myposts.publish;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.listener.FeedResultCallback;

import java.util.ArrayList;

public class PublishFeedProcessor implements FeedResultCallback {
    /**
     * JSON for a 480 by 360 image with a uri and a one-entry url_list.
     */
    private final String placeholderImageJson = "{\"height\": 360,"
            + "\"uri\": \"list/0058d0761be54045c76f\","
            + "\"url_list\": ["
            + "{"
            + "\t\"url\": \"http://p0.images.example/list/0058d0761be54045c76f1.webp\""
            + "}"
            + "],"
            + "\"width\": 480"
            + "\t\t\t}";

    @Override
    public void onFeedResult(ArticleQuery query) {
        if (query == null) {
            return;
        }

        // A null result list is replaced with an empty one, so the loop below and any later reader
        // see no cells instead of null.
        if (query.data == null) {
            query.data = new ArrayList<>();
        }

        androidx.collection.ArrayMap map = new androidx.collection.ArrayMap<>();
        for (CellRef cellRef : query.data) {
            map.put(cellRef.article.mItemId, cellRef);
        }
    }
}
