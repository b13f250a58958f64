/*
 * Forwards TextureView surface events to every registered player state listener, passing a
 * consumer that attaches the texture to a player. Available maps to onPlayerResize, a size change
 * to onPlayerRotate and destruction to onPlayerAttached, each with zero size arguments, and frame
 * updates are ignored. Listeners stay registered until clearCallbacks.
 */
package com.ss.android.application.article.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.ss.android.application.article.video.VideoPlayerView.MediaPlayerConsumer;
import com.ss.android.application.article.video.VideoPlayerView.PlayerStateListener;
import com.ss.android.player.Player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SurfaceCallbackDispatcher implements TextureView.SurfaceTextureListener {

    /**
     * Used as a concurrent set: each listener is both key and value. Adding the same listener
     * twice keeps one entry, and iteration tolerates adds or clears from other threads.
     */
    private Map<PlayerStateListener, Object> callbacks;

    public SurfaceCallbackDispatcher() {
        callbacks = new ConcurrentHashMap<>();
    }
    public void addCallback(PlayerStateListener callback) {
        callbacks.put(callback, callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int
            height) {
        // A new wrapper is built for each event, and the real width and height are not passed on.
        SurfaceWrapper wrapper = new SurfaceWrapper(surface);
        for (PlayerStateListener player : callbacks.keySet()) {
            player.onPlayerResize(wrapper, 0, 0);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        SurfaceWrapper wrapper = new SurfaceWrapper(surface);
        for (PlayerStateListener player : callbacks.keySet()) {
            player.onPlayerRotate(wrapper, 0, 0, 0);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        SurfaceWrapper wrapper = new SurfaceWrapper(surface);
        for (PlayerStateListener player : callbacks.keySet()) {
            player.onPlayerAttached(wrapper);
        }
        // Returning true lets TextureView release the SurfaceTexture after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private final static class SurfaceWrapper implements MediaPlayerConsumer {

        private SurfaceTexture surfaceTexture;

        public SurfaceWrapper(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public void onMediaPlayerSet(Player player) {
            if (player != null) {
                player.setSurface(new Surface(surfaceTexture));
            }
        }
    }
}
