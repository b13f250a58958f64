/*
 * A vertical, centred status block that switches between a loading spinner and a retry text, or
 * hides itself completely. The caller picks the state with showLoading, showRetry or hideAll. A
 * tap on the retry text goes to a callback that is held only weakly.
 */
package com.ss.android.application.article.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;

public class DetailStatusView extends LinearLayout implements View.OnClickListener {

    protected TextView retryView;
    protected ProgressBar progressBar;

    /**
     * Held weakly so this view does not keep its owner alive. The owner must keep its own strong
     * reference, or retry taps are silently dropped.
     */
    protected WeakReference<StatusViewCallback> callbackRef;

    public DetailStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public DetailStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailStatusView(Context context) {
        this(context, null);
    }

    public void setStatusViewCallback(StatusViewCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    protected void initViews() {
        View.inflate(getContext(), R.layout.new_detail_status, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        retryView = (TextView) this.findViewById(R.id.retry);
        retryView.setOnClickListener(this);
    }

    /**
     * The two show methods make the container visible first, because hideAll hides the whole view
     * and not only its children.
     */
    public void showLoading() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ViewUtils.setVisibilitySafely(retryView, GONE);
        ViewUtils.setVisibilitySafely(progressBar, VISIBLE);
    }

    public void showRetry() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        ViewUtils.setVisibilitySafely(retryView, VISIBLE);
        ViewUtils.setVisibilitySafely(progressBar, GONE);
    }

    public void hideAll() {
        this.setVisibility(GONE);
    }


    @Override
    public void onClick(View v) {
        StatusViewCallback callback = null;
        if (callbackRef != null) {
            callback = callbackRef.get();
        }
        if (callback == null) {
            return;
        }
        // Only the retry view has this view as its click listener, so other ids fall through and
        // nothing happens.
        int i = v.getId();
        if (i == R.id.retry) {
            callback.onRetry();

        }
    }

    public interface StatusViewCallback {
        void onRetry();
    }

}
