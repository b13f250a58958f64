package com.ss.android.mediamaker.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Plays the background music of the video editor, one file at a time, and tells a listener when
 * the music starts, ends or is stopped.
 */
public class BgmPlayer {

    public interface PlayListener {
        void onStart(String filePath);

        void onDone(String filePath);

        void onStop(String filePath);
    }

    /**
     * One shared player for the whole app. The public methods synchronize on it.
     */
    private static final BgmPlayer INSTANCE = new BgmPlayer();

    private MediaPlayer player;
    private String playingPath;
    private PlayListener listener;

    public static BgmPlayer getInstance() {
        return INSTANCE;
    }

    /** Plays the file from its start, stopping whatever played before. */
    public synchronized void play(Context context, final String filePath, final PlayListener listener) {
        // Passing the current path always matches, so the old listener gets onStop before the new
        // file plays.
        stop(playingPath);
        // An empty path leaves nothing playing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // create prepares the player synchronously and returns null when it can't. Nothing then
        // plays, and no listener is called.
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
        if (mp == null) {
            return;
        }
        player = mp;
        playingPath = filePath;
        this.listener = listener;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer finished) {
                // Uses this call's listener and path. The finished player stays held until stop or
                // release frees it.
                if (listener != null) {
                    listener.onDone(filePath);
                }
            }
        });
        mp.start();
        if (listener != null) {
            listener.onStart(filePath);
        }
    }

    /** Stops the music if the given file is the one playing. */
    public synchronized void stop(String filePath) {
        // A path other than the playing one does nothing.
        if (player == null || !TextUtils.equals(filePath, playingPath)) {
            return;
        }
        // The listener is taken before releasePlayer clears it.
        PlayListener stopped = listener;
        releasePlayer();
        if (stopped != null) {
            stopped.onStop(filePath);
        }
    }

    public synchronized void release() {
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingPath = null;
        listener = null;
    }
}
