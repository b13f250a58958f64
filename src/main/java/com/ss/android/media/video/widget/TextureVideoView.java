package com.ss.android.media.video.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video player drawn on a TextureView: it opens the video once its surface exists and tells its
 * listeners when the video is prepared, started, changes size, completes or fails.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface OnStartedListener {
        void onStarted(MediaPlayer mediaPlayer);
    }

    public interface OnVideoChangeListener {
        void onVideoChange(int width, int height);
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private Uri uri;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    /**
     * Starts idle. isInPlaybackState treats prepared, playing, paused and completed as ready, and
     * idle, preparing and error as not ready.
     */
    private int state = STATE_IDLE;
    /**
     * start() sets this even when it can't start yet, so playback begins in onPrepared. Pause,
     * completion and error clear it.
     */
    private boolean startWhenPrepared;
    /**
     * Position in ms to seek to once prepared. Zero means no pending seek.
     */
    private int seekWhenPrepared;
    /**
     * Volumes are kept here so that a player created later gets them when it is prepared.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean fullScreen;

    private OnStartedListener onStartedListener;
    private OnVideoChangeListener onVideoChangeListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new video starts from the beginning, so a seek stored for the previous one is dropped.
        seekWhenPrepared = 0;
        openVideo();
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setOnStartedListener(OnStartedListener listener) {
        onStartedListener = listener;
    }

    public void setOnVideoChangeListener(OnVideoChangeListener listener) {
        onVideoChangeListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void openVideo() {
        // Needs both a URI and a surface. Whichever of setVideoURI and onSurfaceTextureAvailable
        // comes second opens the video.
        if (uri == null || surface == null) {
            return;
        }
        // Drops any earlier player, so at most one player exists per view.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The state must be set before the seek and start below, or they would only store
                // their requests again.
                state = STATE_PREPARED;
                mp.setVolume(leftVolume, rightVolume);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                // The seek comes before start so playback begins at the stored position.
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoChangeListener != null) {
                    onVideoChangeListener.onVideoChange(width, height);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_COMPLETED;
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                startWhenPrepared = false;
                // Returns the listener's answer, or false when none is set. MediaPlayer then also
                // calls the completion listener.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.setSurface(surface);
            state = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            state = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public boolean isInPlaybackState() {
        return mediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isLooping() {
        return mediaPlayer != null && mediaPlayer.isLooping();
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            if (onStartedListener != null) {
                onStartedListener.onStarted(mediaPlayer);
            }
        }
        // Set even when started at once, so a start before preparation takes effect on prepare.
        startWhenPrepared = true;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
        // Cancels a start that is waiting for preparation.
        startWhenPrepared = false;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Kept until onPrepared. A later call overwrites it.
            seekWhenPrepared = msec;
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            // Reset comes before release. The state goes back to idle, so isInPlaybackState is
            // false until the next prepare.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = STATE_IDLE;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the surface it draws into. Returning true lets TextureView
        // release the SurfaceTexture itself.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
