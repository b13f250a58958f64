/*
 * Large-image feed cell that inflates feed_large_image_layout into itself. It exposes the title,
 * duration, view count, play and save views as public fields for callers to fill, since it binds
 * no data of its own. It has only the three-argument constructor.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvabex.buzzvideo.R;

public class FeedLargeImageLayoutView extends ConstraintLayout {

    public TextView titleView;
    public View timeLayout;
    public TextView timeView;
    public ImageView timeIcon;
    public TextView viewCountView;
    public ImageView playIcon;
    public ImageView saveIcon;
    public View saveProgress;

    public FeedLargeImageLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this means the findViewById calls below search this layout's own
        // children.
        inflate(getContext(), R.layout.feed_large_image_layout, this);
        // Each cast must match the view type in the layout XML, or construction throws
        // ClassCastException.
        titleView = (TextView) findViewById(R.id.video_cover_title);
        timeLayout = findViewById(R.id.video_cover_time_layout);
        timeView = (TextView) findViewById(R.id.video_cover_time_txt);
        timeIcon = (ImageView) findViewById(R.id.video_cover_time_icon);
        viewCountView = (TextView) findViewById(R.id.video_view_count_txt);
        playIcon = (ImageView) findViewById(R.id.video_cover_play_icon);
        saveIcon = (ImageView) findViewById(R.id.feed_save_video_icon);
        saveProgress = findViewById(R.id.feed_save_video_progress);
    }
}
