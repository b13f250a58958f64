package com.ss.android.application.article.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.android.player.BasePlayer;

import java.io.IOException;

/**
 * The app's Player over Android's own MediaPlayer (the platform decodes and renders); the
 * player's events go to the listeners BasePlayer holds.
 */
public class SystemPlayer extends BasePlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final Context context;
    /**
     * Set only by the prepared callback and cleared on error, release and a new source. Until
     * then, position and duration read 0 and isPlaying reads false, instead of querying a
     * MediaPlayer that is not ready.
     */
    private boolean prepared;
    private boolean muted;
    private float leftVolume = 1f, rightVolume = 1f;

    public SystemPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            notifyPrepared();
        });
        player.setOnCompletionListener(mp -> notifyCompletion());
        player.setOnBufferingUpdateListener((mp, percent) -> notifyBuffering(percent));
        player.setOnSeekCompleteListener(mp -> notifySeekComplete());
        player.setOnVideoSizeChangedListener((mp, width, height) -> notifyVideoSizeChanged(width, height, 1, 1));
        player.setOnInfoListener((mp, what, extra) -> notifyInfo(what, extra));
        // Cleared before the listeners run, so any that query the player see 0 or false. Their
        // answer is returned to the platform; false makes MediaPlayer also call the completion
        // listener.
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return notifyError(what, extra);
        });
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    /** As the engine's stop: playback halts where it is, and start goes on from there. */
    @Override
    public void stop() {
        // MediaPlayer.stop is not used because it would need a new prepare before start; pausing
        // keeps start working.
        pauseIfPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getCurrentPositionMs() {
        // Widened from int milliseconds, so it is no more precise than getCurrentPosition.
        return getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getDurationMs() {
        return getDuration();
    }

    /**
     * The platform picks the decoder itself, so this and setHardwareDecode have no effect.
     */
    @Override
    public void setSoftwareDecode(boolean isSoft) {
    }

    @Override
    public void setHardwareDecode(boolean isHard) {
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    @Override
    public void setStayAwake(boolean fAwake) {
        player.setScreenOnWhilePlaying(fAwake);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void release() {
        prepared = false;
        // After release the MediaPlayer cannot be used again, so this object is finished.
        reset();
        player.release();
    }

    @Override
    public void pauseIfPlaying() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        applyVolume();
    }

    private void applyVolume() {
        // Muting sends 0 to both channels but keeps the stored volumes, so unmuting restores them.
        // A setVolume made while muted is remembered but stays silent until unmute.
        player.setVolume(muted ? 0f : leftVolume, muted ? 0f : rightVolume);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        // MediaPlayer takes int milliseconds, so a position past 2147483647 ms (about 24.8 days)
        // wraps.
        player.seekTo((int) msec);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        prepared = false;
        // reset brings the MediaPlayer back to idle, which setDataSource requires, so one player
        // can take a new URL. prepareAsync must run again before start.
        player.reset();
        // The path is parsed as a Uri, so a network URL or a content or file Uri is accepted.
        player.setDataSource(context, android.net.Uri.parse(path));
    }

    @Override
    public void setStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    /** The audio session of the platform player. */
    @Override
    public int getStatus() {
        return player.getAudioSessionId();
    }

    static int defaultStreamType() {
        return AudioManager.STREAM_MUSIC;
    }
}
