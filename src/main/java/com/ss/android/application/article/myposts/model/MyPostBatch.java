/*
 * Carries a select-all flag and a map of articles keyed by long id.
 */
package com.ss.android.application.article.myposts.model;

import com.ss.android.application.article.article.Article;

import java.util.Map;

public class MyPostBatch {
    public boolean isSelectAll;
    public Map<Long, Article> articlesById;
}
