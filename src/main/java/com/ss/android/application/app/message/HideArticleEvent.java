package com.ss.android.application.app.message;

import com.ss.android.application.article.article.Article;

/**
 * Posted when the user hides an article (dislike) from its share panel; lists showing it drop it.
 * favorState is the article's favorite state read after the panel's last action, or null.
 */
public class HideArticleEvent {
    public final Article item;
    /**
     * Boxed so it can be null when the state was not read. Check for null before unboxing.
     */
    public final Boolean favorState;

    public HideArticleEvent(Article item, Boolean favorState) {
        this.item = item;
        this.favorState = favorState;
    }
}
