/*
 * Static helpers that map comment load results onto an empty view and a load-state view; a null
 * view is skipped.
 */
package com.ss.android.application.article.comment;

import android.view.View;

import com.ss.android.uilib.feed.state.FeedLoadStateView;

public class CommentViewHelper {
    public static void applyListState(
            boolean hasCache, boolean hasData, int count, FeedLoadStateView loadStateView, View emptyView) {
        boolean isVisible = false;
        // Cases: no cache with data shows emptyView and hides the state view. With a cache,
        // emptyView is left alone and load-more shows. With no cache and no data, emptyView is
        // hidden, then the write-comment tip shows when count is 0 or less, else all states hide.
        if (!hasCache) {
            if (hasData) {
                isVisible = true;
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        if (loadStateView != null) {
            if (isVisible) {
                loadStateView.hideAll();
            } else if (hasCache) {
                loadStateView.showLoadMore();
            } else if (count <= 0) {
                loadStateView.showWriteCommentTip();
            } else {
                loadStateView.hideAll();
            }
        }
    }

    public static void dispatchRefreshState(
            int errorCode, FeedLoadStateView loadStateView) {
        if (loadStateView == null) {
            return;
        }

        // Error code 12 shows the no-connection state; every other code shows the unknown-error
        // state.
        if (errorCode == 12) {
            loadStateView.showNoConnection();
        } else {
            loadStateView.showUnknownError();
        }
    }
}
