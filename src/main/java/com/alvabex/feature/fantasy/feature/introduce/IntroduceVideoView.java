/*
 * A video tile view that inflates a cover image, a texture view, a title, play and pause buttons
 * and a loading indicator, and shows a subset of them for each integer status from 0 to 5 passed
 * to setStatus. A tap on the tile itself toggles between status 1, where all five views are
 * hidden, and status 3, where the title and pause button show; hideRunnable returns 3 to 1 after
 * three seconds. Taps on the play and pause buttons do not change the status here. They are only
 * reported to the ActionListener, leaving status changes for them to whoever calls setStatus.
 */
package com.alvabex.feature.fantasy.feature.introduce;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.widget.FantasyImageWrapperView;
import com.alvabex.feature.fantasy.widget.RatioTextureView;

public class IntroduceVideoView extends FrameLayout implements View.OnClickListener {

    FantasyImageWrapperView coverView;
    RatioTextureView textureView;
    TextView titleText;

    View playButton;

    View pauseButton;

    View loadingView;

    /**
     * Receives play and pause button taps with this view as the argument, so one listener can
     * serve several tiles.
     */
    public interface ActionListener {

        void onPlayClick(IntroduceVideoView videoView);

        void onPauseClick(IntroduceVideoView videoView);
    }

    ActionListener actionListener;

    /**
     * Starts at 0 without setStatus being called, so until the first setStatus the views keep
     * their inflated visibility while status already reads 0.
     */
    int status = 0;

    public IntroduceVideoView(Context context) {
        this(context, null);
    }

    public IntroduceVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntroduceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.fantasy_view_introduce_video, this);

        this.coverView = (FantasyImageWrapperView) this.findViewById(R.id.introduce_video_cover_view);

        this.textureView = (RatioTextureView) this.findViewById(R.id.introduce_video_texture_view);

        this.titleText = (TextView) this.findViewById(R.id.introduce_video_title_text);

        this.playButton = this.findViewById(R.id.introduce_video_play_btn);

        this.pauseButton = this.findViewById(R.id.introduce_video_pause_btn);

        this.loadingView = this.findViewById(R.id.introduce_video_loading_view);

        // 1.777778 is 16 divided by 9, rounded to six places.
        this.textureView.setRatio(1.777778F, true);

        // The tile and both buttons share this one listener; onClick tells them apart by comparing
        // the clicked view.
        this.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
    }

    // each status decides which of cover, title, play, pause and loading views are shown
    public void setStatus(int status) {
        // An unknown status throws before any visibility or the stored status changes, so the view
        // stays in its previous state.
        switch (status) {
            case 0: {
                this.coverView.setVisibility(VISIBLE);
                this.titleText.setVisibility(VISIBLE);
                this.playButton.setVisibility(INVISIBLE);
                this.pauseButton.setVisibility(INVISIBLE);
                this.loadingView.setVisibility(VISIBLE);
                break;
            }
            case 1: {
                this.coverView.setVisibility(INVISIBLE);
                this.titleText.setVisibility(INVISIBLE);
                this.playButton.setVisibility(INVISIBLE);
                this.pauseButton.setVisibility(INVISIBLE);
                this.loadingView.setVisibility(INVISIBLE);
                break;
            }
            case 2: {
                this.coverView.setVisibility(VISIBLE);
                this.titleText.setVisibility(VISIBLE);
                this.playButton.setVisibility(VISIBLE);
                this.pauseButton.setVisibility(INVISIBLE);
                this.loadingView.setVisibility(INVISIBLE);
                break;
            }
            case 3: {
                this.coverView.setVisibility(INVISIBLE);
                this.titleText.setVisibility(VISIBLE);
                this.playButton.setVisibility(INVISIBLE);
                this.pauseButton.setVisibility(VISIBLE);
                this.loadingView.setVisibility(INVISIBLE);
                break;
            }
            case 4: {
                this.coverView.setVisibility(INVISIBLE);
                this.titleText.setVisibility(VISIBLE);
                this.playButton.setVisibility(INVISIBLE);
                this.pauseButton.setVisibility(INVISIBLE);
                this.loadingView.setVisibility(VISIBLE);
                break;
            }
            case 5: {
                this.coverView.setVisibility(INVISIBLE);
                this.titleText.setVisibility(VISIBLE);
                this.playButton.setVisibility(VISIBLE);
                this.pauseButton.setVisibility(INVISIBLE);
                this.loadingView.setVisibility(INVISIBLE);
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }

        this.status = status;

        // Any status change cancels a pending auto-hide. onClick relies on this order:
        // setStatus(3) first clears an old timer and only then is a new one posted, so repeated
        // taps never leave two hides queued.
        this.removeCallbacks(this.hideRunnable);
    }

    @Override
    public void onClick(View v) {
        // Taps in statuses 0, 2, 4 and 5 fall through both checks and change nothing on the tile.
        if (this == v) {
            // a tap shows the pause control, which hides again after 3 seconds
            if (1 == this.status) {
                this.setStatus(3);

                this.postDelayed(this.hideRunnable, 3000);
            } else if (3 == this.status) {
                this.setStatus(1);

                this.removeCallbacks(this.hideRunnable);
            }
        }

        if (this.actionListener != null) {
            if (this.playButton == v) {
                this.actionListener.onPlayClick(this);
            } else if (this.pauseButton == v) {
                this.actionListener.onPauseClick(this);
            }
        }
    }

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through postDelayed; for example, a tap at t=0 enters status 3
            // and, with no further tap, this sets status 1 at t=3000 ms.
            if (3 == IntroduceVideoView.this.status) {
                IntroduceVideoView.this.setStatus(1);
            }
        }
    };

    /**
     * Passing null stops reporting button taps; tile-tap toggling still works because it does not
     * use the listener.
     */
    public void setOnActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
}
