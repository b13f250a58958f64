/*
 * Declares the contract for a media player used by a live room. Callers set a source (a Uri or a
 * path) and a Surface, register a PlayerMessageListener, then drive playback with start, pause,
 * seekTo and release. Events reach listeners as a PlayerMessage paired with an untyped payload.
 */
package com.alvabex.feature.fantasy.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public interface ILivePlayer {
    enum PlayerMessage {
        UNKNOWN,
        VIDEO_SIZE_CHANGED,
        PLAYER_PREPARED,
        COMPLETE_PLAY,
        MEDIA_ERROR,
        MEDIA_INFO,
        MEDIA_DEFAULT_ERROR,
        MEDIA_BUFFER_START,
        MEDIA_BUFFER_END,
        MEDIA_BUFFER_DOWNGRADE,
        DISPLAYED_PLAY,
        MEDIA_CAN_HORIZONTAL,
        START_RENDER,
        MEDIA_UPDATE_BUFFER_PROGRESS,
        STOP_WHEN_PLAYING_OTHER;

        /**
         * Maps an int back to a constant by its declaration position. Any value below zero or at
         * or past the constant count, such as -1 or 15, yields UNKNOWN instead of throwing.
         * Reordering the constants changes which int means which message.
         */
        public static PlayerMessage valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= PlayerMessage.values().length) {
                return UNKNOWN;
            }
            return PlayerMessage.values()[ordinal];
        }

    }

    /** Told what the live room's player does. */
    interface PlayerListener {
        void onPlaybackPrepared();

        void onPlayerMessage(PlayerMessage what, Object data);
    }

    public interface PlayerMessageListener {
        void onMessage(PlayerMessage what, Object obj);
    }

    void setDataSource(Context context, Uri uri);
    void setDataSourcePath(String path) throws IOException;
    void setSurface(Surface surface);

    boolean isReleased();

    void setMessageListener(PlayerMessageListener listener);

    void setMuted(boolean isMuted);
    void start();
    void pause();
    void seekTo(int pos);
    void release();
    String getDataSource();

    boolean isPlaying();
    boolean isBuffering();

    int getDuration();
    int getCurrentPosition();

    boolean isPrepared();
}
