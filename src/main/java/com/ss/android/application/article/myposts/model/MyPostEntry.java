/*
 * Data record that PublishManager and MyPostActionDialog fill in and post on the EventBus.
 */
package com.ss.android.application.article.myposts.model;

import com.ss.android.application.article.article.Article;

public class MyPostEntry {
    public boolean isDelete;
    public String itemId;
    public boolean isPgc;
    public boolean isLocal;
    public String tips;
    public Article article;
}
