/*
 * Value object grouping an article, its statistics parameters and a category string; the final
 * references are fixed at construction.
 */
package com.ss.android.application.article.video.model;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

public class VideoStatEvent {
    public final Article article;
    public final EventParams statistic;
    public final String category;

    public VideoStatEvent(Article article, EventParams statistic, String category) {
        this.article = article;
        this.statistic = statistic;
        this.category = category;
    }
}
