package com.ss.android.application.article.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.uilib.base.SSImageView;

/**
 * The end card shown over a video ad when it completes: title, icon, action button and replay.
 */
public class VideoAdCompleteLayout extends FrameLayout {
    private final TextView titleView;
    private final TextView buttonView;
    private final View iconLayout;
    private final SSImageView customIcon;
    private final View replayView;
    private OnClickListener completeClickListener;

    public VideoAdCompleteLayout(Context context) {
        this(context, null);
    }

    public VideoAdCompleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_ad_complete_layout, this, true);
        titleView = (TextView) findViewById(R.id.complete_layout_title);
        buttonView = (TextView) findViewById(R.id.complete_layout_button);
        iconLayout = findViewById(R.id.complete_layout_icon_layout);
        customIcon = (SSImageView) findViewById(R.id.complete_layout_custom_icon);
        replayView = findViewById(R.id.complete_layout_replay);
        // Every part of the card forwards to one listener, read at click time. A listener set
        // after construction still works, and with none set, taps do nothing.
        OnClickListener forward = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeClickListener != null) {
                    completeClickListener.onClick(v);
                }
            }
        };
        titleView.setOnClickListener(forward);
        buttonView.setOnClickListener(forward);
        iconLayout.setOnClickListener(forward);
        customIcon.setOnClickListener(forward);
        replayView.setOnClickListener(forward);
    }

    public void setOnCompleteClickListener(OnClickListener listener) {
        completeClickListener = listener;
    }

    /** Whether a tap on the card's background counts as a click on the card. */
    public void setOnCompleteLayoutBgClickable(boolean clickable) {
        setClickable(clickable);
        // This takes the listener set at the time of the call. Later calls to
        // setOnCompleteClickListener do not reach the background, so call this after setting it.
        setOnClickListener(clickable ? completeClickListener : null);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setButtonText(String text) {
        buttonView.setText(text);
    }

    /** Style 0 shows the default icon; any other style the custom icon. */
    public void setIconStyle(int style) {
        // The two icons exclude each other, so exactly one is visible.
        iconLayout.setVisibility(style == 0 ? VISIBLE : GONE);
        customIcon.setVisibility(style == 0 ? GONE : VISIBLE);
    }

    public void setCustomIcon(String url) {
        // Loading a custom icon also switches to it, as setIconStyle with a nonzero style would.
        customIcon.setVisibility(VISIBLE);
        iconLayout.setVisibility(GONE);
        GlideImageLoader2.loadImage(getContext(), url, customIcon);
    }

    /** The ad's end card covers the picture with a dark background. */
    public void setContainerBackground() {
        setBackgroundColor(getResources().getColor(R.color.B1_test));
    }

    public void setReplayVisible(boolean visible) {
        replayView.setVisibility(visible ? VISIBLE : GONE);
    }
}
