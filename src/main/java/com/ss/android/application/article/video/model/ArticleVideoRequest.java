/*
 * Mutable holder bundling an article with a timestamp and an auto-play flag; the constructor sets
 * all three, but the public fields can be reassigned.
 */
package com.ss.android.application.article.video.model;

import com.ss.android.application.article.article.Article;

public class ArticleVideoRequest {
    public long timestamp;
    public Article article;
    public boolean autoPlay;

    public ArticleVideoRequest(long timestamp, Article article, boolean autoPlay) {
        this.timestamp = timestamp;
        this.article = article;
        this.autoPlay = autoPlay;
    }
}
