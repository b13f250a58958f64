package com.ss.android.application.app.event;

import com.ss.android.application.article.article.Article;

/** Posted on the event bus when the comment input opens or closes; article may be null. */
public class CommentInputVisibilityChangeEvent {
    public final Article article;
    public final boolean visible;

    /**
     * Receivers must accept a null article; visible is true on open and false on close.
     */
    public CommentInputVisibilityChangeEvent(Article article, boolean visible) {
        this.article = article;
        this.visible = visible;
    }
}
