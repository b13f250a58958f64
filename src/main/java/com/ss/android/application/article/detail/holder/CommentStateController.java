/*
 * Switches the comment list between loading, network-error and normal states, and shows or hides
 * the detail views beneath the comments. The two state methods hang emptyView on the list only
 * while the list has no empty view. updateViewState detaches the empty view again when outForPush
 * is false and the network is available. setBottomViewsVisible reaches into the ArticleInfoHolder,
 * so holder must be set before it is called.
 */
package com.ss.android.application.article.detail.holder;

import android.view.View;

import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.feed.state.FeedLoadStateView;
import com.ss.android.uilib.util.ViewUtils;

public class CommentStateController {
    public boolean hasLoaded = false;
    public boolean isRefreshing = false;
    public boolean commentsEnabled;
    public int retryCount = 0;
    public View loadingView;
    public View retryView;
    public View networkErrorView;
    public View emptyView;
    public FeedLoadStateView feedAdapter;
    public AbsCommentListView commentListView;
    public ArticleInfoHolder holder;

    /**
     * Checked in order: a true outForPush forces loading, then a missing network shows the error;
     * otherwise the list's empty view is hidden and detached, and emptyView is hidden.
     */
    public void updateViewState(boolean outForPush) {
        if (outForPush) {
            showLoading();
        } else if (!NetworkUtils.isNetworkAvailable(commentListView.getContext())) {
            showNetworkError();
        } else {
            View emptyEmpty = commentListView.getEmptyView();
            if (emptyEmpty != null) {
                emptyEmpty.setVisibility(View.GONE);
                commentListView.setEmptyView(null);
            }
            ViewUtils.setVisibility(emptyView, View.GONE);
        }
    }

    /**
     * The network error shows the retry and no-network views; loading shows only the loading
     * view. Each method attaches emptyView to the list only if the list has no empty view yet.
     */
    public void showNetworkError() {
        if (emptyView != null) {
            if (commentListView.getEmptyView() == null) commentListView.setEmptyView(emptyView);
        }
        ViewUtils.setVisibility(loadingView, View.GONE);
        ViewUtils.setVisibility(retryView, View.VISIBLE);
        ViewUtils.setVisibility(networkErrorView, View.VISIBLE);
    }

    public void showLoading() {
        if (emptyView != null) {
            if (commentListView.getEmptyView() == null) commentListView.setEmptyView(emptyView);
        }
        ViewUtils.setVisibility(loadingView, View.VISIBLE);
        ViewUtils.setVisibility(retryView, View.GONE);
        ViewUtils.setVisibility(networkErrorView, View.GONE);
    }

    public boolean isCommentsHidden = false;

    /**
     * INVISIBLE keeps the views' space in the layout. Hiding also calls hideAll on feedAdapter
     * when it is set, and the comments follow the same flag.
     */
    public void setBottomViewsVisible(boolean visible) {
        holder.bottomAdView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        holder.relevantKeywords.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ViewUtils.setVisibility(holder.bottomAdContainer, visible ? View.VISIBLE : View.INVISIBLE);
        ViewUtils.setVisibility(holder.relatedNewsList, visible ? View.VISIBLE : View.INVISIBLE);
        if (!visible && feedAdapter != null) feedAdapter.hideAll();
        commentListView.setCommentsVisible(visible);
    }

    public boolean isOverlayShown = false;
    // The GIF detail's headers and its section flags.
    public DetailHolderView header;
    public boolean needRefresh;
    public boolean jumpToComment;
    public boolean natantShown;

    public void setContentVisible(boolean visible) {
        ViewUtils.setVisibility(commentListView, visible ? View.VISIBLE : View.INVISIBLE);
    }
}
