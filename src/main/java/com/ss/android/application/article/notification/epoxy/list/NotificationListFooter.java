/*
 * A footer shown under the notification list that switches between a spinner and an error message
 * with a retry button. initView inflates list_footer_view into this FrameLayout and binds its six
 * children. setStatus picks the state by number, and the retry button calls whatever listener
 * setLoadMoreListener last received.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.CircularProgressView;

public class NotificationListFooter extends FrameLayout {

    @BindView(R.id.ss_more)
    View moreView;

    @BindView(R.id.ss_retry)
    Button retry;

    @BindView(R.id.ss_text)
    TextView text;

    @BindView(R.id.ss_loading)
    CircularProgressView loadingView;

    @BindView(R.id.ss_alt_view)
    View altView;

    @BindView(R.id.write_comment_tip)
    View writeCommentTipView;

    public NotificationListFooter(Context context) {
        super(context);
        initView();
    }

    public NotificationListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children to the frame, so the bind on the
        // next line finds them inside this view.
        inflate(getContext(), R.layout.list_footer_view, this);
        ButterKnife.bind(this);
    }

    // 0 shows the loading state, 1 to 3 show an error with a retry button
    public void setStatus(final int status) {
        // For example, 2 goes to showError(2) and shows the network-error text. Any value outside
        // 0 to 3 leaves the footer as it was.
        switch (status) {
            case 0:
                showLoading();
                break;
            case 1:
            case 2:
            case 3:
                showError(status);
                break;
        }
    }

    public void setLoadMoreListener(final FooterLoadMoreListener loadMoreListener) {
        // A null listener keeps any earlier click handler on the retry button.
        if (loadMoreListener == null) {
            return;
        }

        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreListener.onLoadMore();
            }
        });
    }

    /**
     * Every child's visibility is set here, so switching from the error state leaves no old retry
     * button or message showing.
     */
    private void showLoading() {
        setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
        altView.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        retry.setVisibility(GONE);
        writeCommentTipView.setVisibility(GONE);
        text.setVisibility(GONE);
    }

    private void showError(int status) {
        switch (status) {
            case 1:
                showErrorText(R.string.ss_error_no_connections);
                break;
            case 2:
                showErrorText(R.string.ss_error_network_error);
                break;
            case 3:
                showErrorText(R.string.ss_error_unknown);
                break;
        }
    }

    private void showErrorText(int resId) {
        // The check hides the text when resId is 0. showError passes only non-zero string
        // resources, so in practice the text is shown.
        text.setVisibility(resId != 0 ? VISIBLE : GONE);
        text.setText(resId);
        setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
        altView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        retry.setVisibility(VISIBLE);
        writeCommentTipView.setVisibility(GONE);
    }

}
