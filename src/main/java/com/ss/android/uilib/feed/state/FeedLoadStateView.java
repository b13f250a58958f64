/*
 * Abstract controller for a feed's footer panel. It switches a fixed set of child views between
 * hidden, loading, error with retry, load more and write-comment-tip states. The constructor looks
 * up every view by id under rootView and routes retry, more and tip clicks to the onReload and
 * onWriteCommentClick hooks a subclass supplies. state records the last applied mode, so most show
 * methods return early when it is unchanged. showingError is true only in the error mode.
 */
package com.ss.android.uilib.feed.state;

import android.view.View;
import android.widget.TextView;

import com.ss.android.commonbusiness.R;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Feed loading, empty view, reload, etc initialization and interaction
 */
public abstract class FeedLoadStateView {
    /**
     * State codes used below: 1 hidden, 2 error with retry, 3 load more, 6 loading and 7
     * write-comment tip. The initial 0 matches none of them, so the first call of any method
     * applies.
     */
    protected int state = 0;
    public View rootView;

    protected CircularProgressView loadingView;
    protected TextView messageView;
    protected TextView retryView;
    protected View altView;
    protected TextView moreView;
    public final View writeCommentTip;

    protected boolean showingError;

    /**
     * The retry, more and tip views are used right away to attach listeners, so those ids must
     * resolve in rootView.
     */
    public FeedLoadStateView(View rootView) {
        this.rootView = rootView;
        loadingView = (CircularProgressView) this.rootView.findViewById(R.id.ss_loading);
        messageView = (TextView) this.rootView.findViewById(R.id.ss_text);
        retryView = (TextView) this.rootView.findViewById(R.id.ss_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
        altView = this.rootView.findViewById(R.id.ss_alt_view);
        moreView = (TextView) this.rootView.findViewById(R.id.ss_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        });
        writeCommentTip = this.rootView.findViewById(R.id.write_comment_tip);
        writeCommentTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWriteCommentClick();
            }
        });
    }

    /**
     * Retry reloads by default; a subclass can override this to treat retry differently from the
     * more button.
     */
    protected void onRetryClick() {
        onReload();
    }

    /**
     * 重新加载
     */
    protected abstract void onReload();

    /**
     * 写评论点击事件
     */
    protected abstract void onWriteCommentClick();

    /**
     * 隐藏所有view
     */
    public void hideAll() {
        // A repeat call in the same state is skipped. Every other method changes state, so the
        // next hideAll applies again.
        if (state == 1) {
            return;
        }
        state = 1;
        ViewUtils.setVisibilitySafely(messageView, View.GONE);
        // Hiding rootView hides the whole panel. The children are also set GONE so that the next
        // state starts from a known layout.
        rootView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        altView.setVisibility(View.GONE);
        ViewUtils.setVisibilitySafely(loadingView, View.GONE);
        retryView.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        showingError = false;
    }

    /**
     * 展示写评论的tip
     */
    public void showWriteCommentTip() {
        if (state == 7) {
            return;
        }
        state = 7;
        rootView.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.GONE);
        altView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        ViewUtils.setVisibilitySafely(loadingView, View.GONE);
        retryView.setVisibility(View.GONE);
        ViewUtils.setVisibilitySafely(messageView, View.GONE);
        writeCommentTip.setVisibility(View.VISIBLE);
        showingError = false;
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        if (state == 6) {
            return;
        }
        state = 6;
        rootView.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.GONE);
        // altView is shown in the loading and error states and hidden in the others.
        altView.setVisibility(View.VISIBLE);
        ViewUtils.setVisibilitySafely(loadingView, View.VISIBLE);
        retryView.setVisibility(View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        ViewUtils.setVisibilitySafely(messageView, View.GONE);
        showingError = false;
    }

    /**
     * 显示没网络
     */
    public void showNoConnection() {
        showErrorMessage(R.string.ss_error_no_connections);
    }

    /**
     * 显示网络错误
     */
    public void showNetworkError() {
        showErrorMessage(R.string.ss_error_network_error);
    }

    /**
     * 显示未知的错误
     */
    public void showUnknownError() {
        showErrorMessage(R.string.ss_error_unknown);
    }

    private void showRetry() {
        // There is no early return here, so a second error can replace the message while already
        // in state 2.
        state = 2;
        rootView.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.GONE);
        altView.setVisibility(View.VISIBLE);
        ViewUtils.setVisibilitySafely(loadingView, View.GONE);
        // messageView is left as showErrorMessage set it just before this call.
        retryView.setVisibility(View.VISIBLE);
        writeCommentTip.setVisibility(View.GONE);
        showingError = true;
    }

    /**
     * 显示错误信息
     *
     * @param resId message resource id
     */
    public void showErrorMessage(int resId) {
        // A resId of 0 or less hides the message but still shows the retry view.
        ViewUtils.setVisibilitySafely(messageView, resId > 0 ? View.VISIBLE : View.GONE);
        if (resId > 0) {
            messageView.setText(resId);
        }
        showRetry();
    }

    public void showLoadMore() {
        if (state == 3) {
            return;
        }
        state = 3;
        rootView.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.VISIBLE);
        // Only the more view is shown, and tapping it calls onReload.
        altView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        ViewUtils.setVisibilitySafely(messageView, View.GONE);
        writeCommentTip.setVisibility(View.GONE);
        showingError = false;
    }

}
