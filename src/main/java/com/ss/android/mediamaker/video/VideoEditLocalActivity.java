/*
 * Plays the attachment's video, from a local file or a URI, in a TextureVideoView it builds
 * itself, with optional background music from the BgmPlayer singleton. When the player is
 * prepared, the music file is resampled to WAV. updateMusicTitle then starts the video, muting it
 * and starting the music if a music file exists. Pausing stores the video position in
 * savedPosition and stops the music; playResume seeks back and restarts both. The music's onDone
 * callback and the video's completion both start the music again.
 */
package com.ss.android.mediamaker.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ss.android.media.MediaConstants;
import com.ss.android.media.R;
import com.ss.android.media.util.MediaFileUtils;
import com.ss.android.media.video.widget.TextureVideoView;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.mediamaker.audio.BgmPlayer;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class VideoEditLocalActivity extends VideoEditActivity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        TextureVideoView.OnStartedListener,
        TextureVideoView.OnVideoChangeListener {

    private static final String TAG2 = VideoEditLocalActivity.class.getSimpleName();

    private TextureVideoView videoView;

    /**
     * Stays true until the first onPrepared in playback state; until then updateMusicTitle does
     * nothing.
     */
    private boolean awaitingFirstFrame = true;
    /**
     * Whether BgmPlayer has been told to play; cleared on every pause so the next start plays the
     * music again.
     */
    private boolean audioStarted;
    /**
     * Set by playResume when the player is not ready yet, so that onPrepared starts playback
     * later.
     */
    private boolean resumeNeeded = true;
    /**
     * -1 means no position is waiting to be restored by playResume.
     */
    private int savedPosition = -1;
    private BgmPlayer.PlayListener audioListener = new BgmPlayer.PlayListener() {
        @Override
        public void onStart(final String filePath) {
        }

        @Override
        public void onDone(final String filePath) {
            // Starting the music again when it finishes makes it loop for as long as it is not
            // stopped.
            toggleSaveToDevice();
        }

        @Override
        public void onStop(final String filePath) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadBgmCover must run first because initViews uses the videoView it creates.
        loadBgmCover();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        playResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        videoView.setKeepScreenOn(false);
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
        }

        // Stops the music so that updateMusicTitle starts it again on resume.
        if (audioStarted) {
            BgmPlayer.getInstance().stop(bgmFilePath);
            audioStarted = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BgmPlayer is released only when videoFilePath names an existing file.
        if (MediaFileUtils.isFileExists(videoFilePath)) {
            BgmPlayer.getInstance().release();
        }
    }

    // Overrides
    @Override
    protected boolean needsBgm() {
        return true;
    }

    @Override
    protected void addVideoView() {
        // Do not add video view
    }

    // Creates the video view and sizes it to the video's aspect ratio
    protected void loadBgmCover() {
        videoView = new TextureVideoView(this);
        // minWidth holds the screen height and maxHeight the screen width.
        int minWidth = ViewUtils.getScreenHeight(this);
        int maxHeight = ViewUtils.getScreenWidth(this);
        // Height follows the video aspect at full width, e.g. 1080 wide, 1920x1080 video gives
        // 607. mVideoWidth must be non-zero.
        int targetHeight = (int) (1.0 * maxHeight * mVideoHeight / mVideoWidth);
        int topMargin = 0;
        // The view is offset only when it leaves more than 74dp of height spare. For example, with
        // a 1920px screen and a 607px view, topMargin = (1920 - 607) / 2 = 656.
        if (targetHeight < (minWidth - ViewUtils.dpToPx(this, 74.0F))) {
            topMargin = (minWidth - targetHeight) / 2;
        }
        Logger.debug(TAG2, "mVideoWidth=" + mVideoWidth + ", mVideoHeight " + mVideoHeight
                + " last height " + targetHeight + " topMargin " + topMargin);

        // -1 is MATCH_PARENT, so the view spans the full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                targetHeight);
        params.topMargin = topMargin;
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
        LinearLayout videoContainer = (LinearLayout) findViewById(R.id.id_video_container);
        videoContainer.addView(videoView);
    }

    private void initViews() {
        videoFilePath = videoAttachment.getVideoPath();
        // A path that exists on disk is played as a file; anything else is parsed as a URI.
        if (MediaFileUtils.isFileExists(videoFilePath)) {
            videoView.setVideoPath(videoFilePath);
        } else {
            videoView.setVideoURI(Uri.parse(videoFilePath));
        }
        videoView.setIsFullScreen(true);
        videoView.requestFocus();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        videoView.setOnStartedListener(this);
        videoView.setOnVideoChangeListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    // Listeners

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // A looping video handles its own restart; otherwise both the video and the music are
        // started again.
        if (videoView == null || videoView.isLooping()) {
            return;
        }
        updateMusicTitle();
        toggleSaveToDevice();
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Only the first prepared callback in playback state clears awaitingFirstFrame.
        if (awaitingFirstFrame && videoView.isInPlaybackState()) {
            awaitingFirstFrame = false;
            videoView.setKeepScreenOn(true);
        }
        if (MediaFileUtils.isFileExists(bgmFilePath)) {
            // A return of 0 means success; startPlayback then resets savedPosition to 0 and
            // audioStarted to false.
            int ret = FFMpegManager.getInstance().resampleAudioToWav(bgmFilePath, outputDir, 0L, MediaConstants.getSampleRate());
            if (ret == 0) {
                startPlayback();
            } else {
                // Nulling the path makes later isFileExists checks fail, so the video plays with
                // its own sound.
                bgmFilePath = null;
            }
        }
        if (videoView.isInPlaybackState() && resumeNeeded) {
            updateMusicTitle();
            resumeNeeded = false;
        }
    }

    @Override
    public void onStarted(final MediaPlayer mediaPlayer) {

    }

    @Override
    public void onVideoChange(int width, int height) {

    }

    @Override
    protected void startPlayback() {
        savedPosition = 0;
        audioStarted = false;
    }

    /**
     * Does nothing before the first frame or while the video is already playing, so repeated calls
     * do not restart the music.
     */
    private void updateMusicTitle() {
        if (awaitingFirstFrame || videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            return;
        }
        videoView.setKeepScreenOn(true);
        if (MediaFileUtils.isFileExists(bgmFilePath)) {
            // mute the video while the background music plays
            videoView.setVolume(0f, 0f);
            if (!audioStarted) {
                toggleSaveToDevice();
                audioStarted = true;
            }
        }

        videoView.start();
    }

    /**
     * Starts bgmFilePath from BgmPlayer with audioListener attached, so its onDone runs when the
     * track ends.
     */
    private void toggleSaveToDevice() {
        BgmPlayer.getInstance().play(this, bgmFilePath, audioListener);
    }


    /**
     * The position is stored only when the video was actually playing, so a later playResume seeks
     * back to it.
     */
    @Override
    public void playPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView.setKeepScreenOn(false);
            this.savedPosition = videoView.getCurrentPosition();
        }
        if (audioStarted) {
            BgmPlayer.getInstance().stop(bgmFilePath);
            audioStarted = false;
        }
    }

    /**
     * Acts only when a position was stored. If the player is not yet in playback state,
     * resumeNeeded is left true and onPrepared starts playback instead.
     */
    @Override
    public void playResume() {
        if (videoView != null && savedPosition != -1) {
            videoView.seekTo(savedPosition);
            savedPosition = -1;
            resumeNeeded = true;
            if (videoView.isInPlaybackState()) {
                updateMusicTitle();
                resumeNeeded = false;
            }
        }
    }

    @Override
    protected void onPublish() {
        // The cover is ensured before the title check and publish.
        ensureCover();
        checkTitleAndPublish();
    }
}
