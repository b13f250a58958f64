/*
 * Holds one page of recommended feed cells and whether another page can be fetched.
 */
package com.ss.android.application.article.feed.recommend.model;

import com.ss.android.application.article.article.CellRef;

import java.util.List;

public class RecommendPageData {
    // 是否还有更多数据
    public boolean hasNext;

    public List<CellRef> articles;
}
