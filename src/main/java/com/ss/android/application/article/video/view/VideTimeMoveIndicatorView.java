/*
 * Overlay shown while seeking in a video: a direction icon, a time label and a seek bar, filled in
 * by updateMoveState. The two direction drawables are created once from vector resources during
 * construction and swapped in as needed.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSImageView;

public class VideTimeMoveIndicatorView extends RelativeLayout {
    private View layoutView;
    private SSImageView directionImage;
    private TextView timeText;
    private SeekBar progressBar;
    private Drawable forwardDrawable;
    private Drawable rewindDrawable;

    public VideTimeMoveIndicatorView(Context context) {
        this(context, null);
    }

    public VideTimeMoveIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        layoutView = inflate(getContext(), R.layout.video_time_move_indicator_view, this);
        directionImage = layoutView.findViewById(R.id.video_direction_img);
        timeText = layoutView.findViewById(R.id.video_time_move_textview);
        progressBar = layoutView.findViewById(R.id.video_fullscreen_seekbar);
        forwardDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_ic_video_faset_forward, null);
        rewindDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_ic_video_faset_rewind, null);
    }

    /**
     * An empty or null time hides all three parts with INVISIBLE, so they keep their layout space.
     * Otherwise forward chooses the fast-forward icon over the rewind one, and process goes
     * straight to the seek bar, which clamps it to its own range.
     */
    public void updateMoveState(boolean forward, int process, String time) {
        if (TextUtils.isEmpty(time)) {
            directionImage.setVisibility(INVISIBLE);
            timeText.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
        } else {
            directionImage.setVisibility(VISIBLE);
            timeText.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            if (forward) {
                directionImage.setImageDrawable(forwardDrawable);
            } else {
                directionImage.setImageDrawable(rewindDrawable);
            }
            progressBar.setProgress(process);
            timeText.setText(time);
        }
    }
}
