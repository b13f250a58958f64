/*
 * Bundles one comment load request: the target item, category, offset value and page limit, plus
 * mutable start index, loaded count and list state.
 */
package com.ss.android.application.article.comment.commentlist;

import com.ss.android.coremodel.SpipeItem;

public class CommentLoadParams {
    public final int mCategory;
    public final int mOffsetValue;
    public final int mLimit;
    public final long mGroupId;
    public final SpipeItem mItem;
    public final String mCategoryName;

    public int mStartIndex;
    public int mLoadedCount;

    public CommentListState state;

    public CommentLoadParams(int category, SpipeItem item, String categoryName, int offsetValue) {
        // The limit defaults to 20.
        this(category, item, categoryName, offsetValue, 20);
    }

    public CommentLoadParams(int category, SpipeItem item, String categoryName, int offsetValue, int limit) {
        mCategory = category;
        mOffsetValue = offsetValue;
        mLimit = limit;
        // item must not be null, because its group id is read here.
        mGroupId = item.mGroupId;
        mItem = item;
        mCategoryName = categoryName;
    }
}
