package com.ss.android.application.article.subscribe;

import com.ss.android.application.subscribe.SourceSubscription;

import java.util.ArrayList;

/**
 * One row of the follow-sources page: a header (itemViewType 1), a category name (2) or a grid of
 * the category's sources (3).
 */
public class CategoryListItem {
    /**
     * Plain fields with Java's defaults until set: id 0, name and sources null, hasMore false.
     */
    public long id;
    public String name;
    public boolean hasMore;
    public int itemViewType;
    public ArrayList<SourceSubscription> sources;
}
