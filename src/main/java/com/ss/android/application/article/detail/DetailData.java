/*
 * Plain holder for a loaded article and its detail: images, gallery, related images, ids and log
 * extra; DetailLoader's fetchArticle fills only the article and three ids.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.image.ImageInfo;

import java.util.List;

public class DetailData {
    public Article article;
    public List<ImageInfo> images;
    public List<ImageInfo> gallery;
    public List<DetailImage> relatedImages;
    public boolean isLoaded;
    public String logExtra;
    public long itemId;
    public long groupId;
    public int aggrType;
    public String detailSource;
    public long commentGroupId;
    public long commentId;
    public DetailData() {

    }
}
