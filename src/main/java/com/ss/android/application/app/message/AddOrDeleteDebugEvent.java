package com.ss.android.application.app.message;

import com.ss.android.application.article.article.Article;

/**
 * Posted when an article is added to (add true) or removed from the debug list from its share
 * panel (share helper source 201).
 */
public class AddOrDeleteDebugEvent {
    public final Article item;
    public final boolean add;

    /**
     * Both fields are final, so an event does not change once posted.
     */
    public AddOrDeleteDebugEvent(Article item, boolean add) {
        this.item = item;
        this.add = add;
    }
}
