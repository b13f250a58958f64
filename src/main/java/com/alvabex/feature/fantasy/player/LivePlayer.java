package com.alvabex.feature.fantasy.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.ss.android.application.article.video.SystemPlayer;
import com.ss.android.player.Player;

/**
 * Plays the live room's stream into its TextureView through the app's MediaPlayer-backed
 * SystemPlayer, and tells the room what the stream does (shown, buffering, error, end).
 */
public class LivePlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private SystemPlayer player;
    private String url;
    private TextureView view;
    private long startOffset;
    private ILivePlayer.PlayerListener listener;

    /** Plays url in view from startOffset ms; ready tells that the show is already on. */
    public void play(String url, TextureView view, long startOffset, ILivePlayer.PlayerListener listener, boolean ready) {
        this.url = url;
        // The offset is used only when the show is already on; before it starts, the stream plays
        // without a seek.
        this.startOffset = ready ? startOffset : 0L;
        prepare(view, listener);
        open();
    }

    /** Holds the view and listener until a stream is given. */
    public void prepare(TextureView view, ILivePlayer.PlayerListener listener) {
        this.view = view;
        this.listener = listener;
    }

    /** Opens the same stream again. */
    public void retry() {
        open();
    }

    /** Plays another address of the stream (a backup after an error). */
    public void switchUrl(String url) {
        this.url = url;
        // A backup address plays without the old offset, since that offset belonged to the other
        // stream.
        this.startOffset = 0L;
        open();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void open() {
        // The previous player is always released first, so only one SystemPlayer is tied to the
        // view.
        release();
        // Without a url or a view nothing plays; prepare alone never opens a stream.
        if (url == null || view == null) {
            return;
        }
        final SystemPlayer opened = new SystemPlayer(view.getContext());
        player = opened;
        opened.setPreparedListener(new Player.PreparedListener() {
            @Override
            public void onPrepared(Player mp) {
                // The player seeks only for a positive offset, after it is prepared, since it
                // cannot seek before that.
                if (startOffset > 0L) {
                    mp.seekTo(startOffset);
                }
                mp.start();
                if (listener != null) {
                    listener.onPlaybackPrepared();
                }
            }
        });
        opened.setInfoListener(new Player.InfoListener() {
            @Override
            public boolean onInfo(Player mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    tell(ILivePlayer.PlayerMessage.DISPLAYED_PLAY, url);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    tell(ILivePlayer.PlayerMessage.MEDIA_BUFFER_START, url);
                }
                return true;
            }
        });
        opened.setCompletionListener(new Player.CompletionListener() {
            @Override
            public void onCompletion(Player mp) {
                tell(ILivePlayer.PlayerMessage.COMPLETE_PLAY, url);
            }
        });
        opened.setErrorListener(new Player.ErrorListener() {
            @Override
            public boolean onError(Player mp, int what, int extra) {
                // For example, what 1 with extra -1004 is reported as "error 1/-1004".
                tell(ILivePlayer.PlayerMessage.MEDIA_ERROR, "error " + what + "/" + extra);
                return true;
            }
        });
        try {
            opened.setDataSource(url);
        } catch (Exception e) {
            // An exception without a message is reported as "null". The listeners set above get
            // nothing, since the player never prepares.
            tell(ILivePlayer.PlayerMessage.MEDIA_ERROR, String.valueOf(e.getMessage()));
            return;
        }
        // A surface that already exists sends no available callback, so playback starts at once.
        if (view.isAvailable()) {
            start(opened, view.getSurfaceTexture());
            return;
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A later open replaces player, so this check stops an old listener from starting
                // a player that was already released.
                if (player == opened) {
                    start(opened, surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release its SurfaceTexture, since nothing
                // renders into it after this.
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void start(SystemPlayer opened, SurfaceTexture texture) {
        opened.setSurface(new Surface(texture));
        // Preparation is asynchronous; onPrepared does the seek and start.
        opened.prepareAsync();
    }

    /** Told on the main thread's next turn, so a retry from the listener does not nest. */
    private void tell(final ILivePlayer.PlayerMessage what, final Object data) {
        // The listener is read when the message is raised, so a listener set later does not get
        // it.
        final ILivePlayer.PlayerListener target = listener;
        if (target == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                target.onPlayerMessage(what, data);
            }
        });
    }
}
