package com.ss.android.application.app.message;

import com.ss.android.application.article.article.Article;

/**
 * Posted instead of HideArticleEvent when the article was hidden from the home page's own list
 * (share helper source 202): the home feed reloads.
 */
public class RefreshHomeEvent {
    public final Article item;

    /**
     * Carries the hidden article, but the home feed reloads as a whole rather than dropping one
     * row.
     */
    public RefreshHomeEvent(Article item) {
        this.item = item;
    }
}
