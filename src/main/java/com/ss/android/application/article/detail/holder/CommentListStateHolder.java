/*
 * Holds the views and flags for a comment list's loading, no-network and empty states, plus the
 * top video cover views. The constructor looks up only the state sections and the cover views from
 * the root; every other public field is assigned from outside. commentList must be set before
 * updateState runs with loading false, and before showLoading or showNoNetwork run while
 * emptySection is non-null, because those paths call it.
 */
package com.ss.android.application.article.detail.holder;

import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.application.article.comment.commentlist.CommentAdapter;
import com.ss.android.application.article.video.view.MotionFrameLayout;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.feed.state.FeedLoadStateView;
import com.ss.android.uilib.util.ViewUtils;

public class CommentListStateHolder {
    public View contentView;
    public SubscribeHolder subscribeHolder;
    public AbsCommentListView commentList;
    public ArticleInfoHolder footerHolder;
    public CommentAdapter commentCallback;
    public FeedLoadStateView listAdapter;
    public VideoDescriptionHolder summaryHolder;
    public boolean hasNetwork = false;
    public int retryCount = 0;
    public boolean loaded = false;
    public boolean pending = false;
    public boolean refreshing = false;

    public View loadingSection;
    public View noNetworkView;
    public View retryView;
    public View emptySection;
    public boolean showingLoading;
    public boolean showingEmpty;
    public boolean headerBound;
    public boolean relatedBound;

    // video cover holder
    public SSImageView videoBackground;
    public MotionFrameLayout topVideoHolder;
    public SSImageView videoCoverBack;
    public View videoCoverPlayIcon;
    public TextView videoCoverDuration;

    public CommentListStateHolder(View rootView) {
        this.loadingSection = rootView.findViewById(R.id.loading_view_section);
        this.noNetworkView = rootView.findViewById(R.id.no_network);
        this.retryView = rootView.findViewById(R.id.retry);
        this.emptySection = rootView.findViewById(R.id.empty_view_section);

        this.videoBackground = rootView.findViewById(R.id.video_bg);
        this.topVideoHolder = rootView.findViewById(R.id.top_video_holder);
        this.videoCoverBack = rootView.findViewById(R.id.video_cover_back);
        this.videoCoverPlayIcon = rootView.findViewById(R.id.video_cover_play_icon);
        this.videoCoverDuration = rootView.findViewById(R.id.video_cover_duration);
    }


    /**
     * Picks one of three states: loading shows the spinner; not loading while offline shows
     * no-network with retry; otherwise the empty view is detached and the empty section hidden, so
     * the list shows its own rows.
     */
    public void updateState(boolean loading) {
        if (loading) {
            showLoading();
        } else if (!NetworkUtils.isNetworkAvailable(commentList.getContext())) {
            showNoNetwork();
        } else {
            commentList.setEmptyView(null);
            ViewUtils.setVisibilitySafely(emptySection, View.GONE);
        }
    }

    public void showNoNetwork() {
        // The empty section is attached as the list's empty view only when the layout contains it.
        if (emptySection != null)
            commentList.setEmptyView(emptySection);

        ViewUtils.setVisibilitySafely(noNetworkView, View.VISIBLE);
        ViewUtils.setVisibilitySafely(retryView, View.VISIBLE);
        ViewUtils.setVisibilitySafely(loadingSection, View.GONE);
    }

    public void showLoading() {
        if (emptySection != null)
            commentList.setEmptyView(emptySection);

        // Hiding no-network and retry here keeps the loading state from showing alongside an
        // earlier error.
        ViewUtils.setVisibilitySafely(noNetworkView, View.GONE);
        ViewUtils.setVisibilitySafely(retryView, View.GONE);
        ViewUtils.setVisibilitySafely(loadingSection, View.VISIBLE);
    }
}
