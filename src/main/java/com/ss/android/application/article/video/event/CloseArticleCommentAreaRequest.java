package com.ss.android.application.article.video.event;

import com.ss.android.application.article.article.Article;

/** Posted on the event bus when an article's comment area closes, saying whether its comments changed. */
public class CloseArticleCommentAreaRequest {
    public final long groupId;
    public final Article article;
    public final boolean dataChanged;

    /**
     * All three fields are final, so a posted request stays as built for every receiver on the
     * bus.
     */
    public CloseArticleCommentAreaRequest(long groupId, Article article, boolean dataChanged) {
        this.groupId = groupId;
        this.article = article;
        this.dataChanged = dataChanged;
    }
}
