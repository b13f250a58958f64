package com.alvabex.feature.fantasy.common;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one looping video into a TextureView with the platform's MediaPlayer.
 */
public class VideoPlayer {

    private MediaPlayer player;
    private boolean prepared;

    /** Starts the url in the view, as soon as the view's surface is there. */
    public void play(final TextureView view, final String url) {
        // Any earlier player is released first, so one instance drives at most one MediaPlayer.
        release();
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        if (view.isAvailable()) {
            start(view.getSurfaceTexture(), url);
            return;
        }
        // This replaces any listener the view had. Until the surface appears, nothing plays.
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                start(surface, url);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the view release the SurfaceTexture itself.
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void start(SurfaceTexture texture, String url) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setSurface(new Surface(texture));
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Only the current player is started. A player replaced before its preparation
                    // finished is left unstarted.
                    if (mp == player) {
                        prepared = true;
                        mp.start();
                    }
                }
            });
            // Preparation is asynchronous. Until it completes, isPlaying is false, the position is
            // 0, and pause and resume do nothing.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            release();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Milliseconds played, 0 before the video started. */
    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0L;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even without a player, so the next start always begins unprepared.
        prepared = false;
    }
}
