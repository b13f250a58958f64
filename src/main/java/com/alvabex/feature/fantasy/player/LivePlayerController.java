package com.alvabex.feature.fantasy.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for the live room's player while its stream plays, and lets it go when
 * the room stops.
 */
public class LivePlayerController {

    private final AudioManager audioManager;
    private final LivePlayer player;
    /**
     * Focus changes are ignored: a loss of focus never pauses the stream.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public LivePlayerController(Context context, LivePlayer player) {
        // A null context leaves no audio manager, and start and stop then do nothing.
        this.audioManager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
    }

    public void start() {
        // Focus is asked for only when there is a player; stop abandons focus either way.
        if (audioManager != null && player != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void stop() {
        if (audioManager != null) {
            // The abandon must pass the same listener object as the request so AudioManager can
            // match the two.
            audioManager.abandonAudioFocus(focusListener);
        }
    }
}
