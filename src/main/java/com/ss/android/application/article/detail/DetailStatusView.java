/*
 * Shows either a progress spinner or a retry label from the inflated status layout, making itself
 * visible when needed. Taps on the retry label go to a callback that is held only weakly.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 详情页加载中/重试界面
 */
public class DetailStatusView extends LinearLayout implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView retryView;

    public interface StatusViewCallback {
        void onRetry();
    }

    /**
     * A weak reference, so this view does not keep the callback alive; once it is collected, retry
     * taps do nothing.
     */
    private WeakReference<StatusViewCallback> callbackRef;

    public void setStatusViewCallback(StatusViewCallback cb) {
        callbackRef = new WeakReference<StatusViewCallback>(cb);
    }


    public DetailStatusView(Context context) {
        this(context, null);
    }

    public DetailStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    /**
     * Inflates into this view, so both children are looked up directly; the click listener is
     * registered on the retry label only.
     */
    private void initViews() {
        inflate(getContext(), R.layout.new_detail_status, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        retryView = (TextView) findViewById(R.id.retry);
        retryView.setOnClickListener(this);
    }

    /**
     * Each of showLoading and showRetry sets the other child to GONE, so only one of spinner and
     * retry label is shown.
     */
    public void showLoading() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        ViewUtils.setVisibility(retryView, GONE);
        ViewUtils.setVisibility(progressBar, VISIBLE);
    }

    public void showRetry() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        ViewUtils.setVisibility(retryView, VISIBLE);
        ViewUtils.setVisibility(progressBar, GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        StatusViewCallback cb = null;
        if (callbackRef != null) {
            cb = callbackRef.get();
        }
        // A tap before setStatusViewCallback, or after the callback was collected, is ignored.
        if (cb != null && v.getId() == R.id.retry) {
            cb.onRetry();
        }
    }
}
