/*
 * Paging state for a comment list: the full set of fetched comments, the subset on display,
 * whether more pages exist, the page number, and an offset that starts at -1.
 */
package com.ss.android.application.article.comment.commentlist;

import com.ss.android.application.article.comment.CommentItem;

import java.util.ArrayList;
import java.util.List;

public class CommentListState {
    public final List<CommentItem> mFullComments = new ArrayList<>();
    public final List<CommentItem> mDisplayedComments = new ArrayList<>();
    public boolean mHasMore = true;
    public int mPage;
    public int mOffset = -1;

    /**
     * Copies the displayed comments and paging fields but not mFullComments. A null origin gives
     * the initial state.
     */
    public CommentListState(CommentListState origin) {
        if (null != origin) {
            mDisplayedComments.addAll(origin.mDisplayedComments);
            mPage = origin.mPage;
            mHasMore = origin.mHasMore;
            mOffset = origin.mOffset;
        }
    }

    public CommentListState() {
        this(null);
    }

    public void copyFrom(CommentListState newState) {
        final int oldPage = mPage;
        mHasMore = newState.mHasMore;
        mPage = newState.mPage;
        mOffset = newState.mOffset;
        mDisplayedComments.clear();
        mDisplayedComments.addAll(newState.mDisplayedComments);
        // The full list is taken over only if this state was still on page 0 before the copy.
        if (oldPage == 0) {
            mFullComments.clear();
            mFullComments.addAll(newState.mFullComments);
        }
    }

    public void setComments(List<CommentItem> items) {
        mFullComments.clear();
        mFullComments.addAll(items);
    }

    /**
     * Goes back to the first page and assumes more pages exist; mFullComments is kept.
     */
    public void reset() {
        mDisplayedComments.clear();
        mPage = 0;
        mHasMore = true;
        mOffset = -1;
    }
}
