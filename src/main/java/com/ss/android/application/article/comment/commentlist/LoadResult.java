/*
 * Plain result of one comment page load: how many comments came back, whether more pages remain,
 * and the list state for that page.
 */
package com.ss.android.application.article.comment.commentlist;

public class LoadResult {
    public int count;
    public boolean hasMore;

    public CommentListState page;
}
