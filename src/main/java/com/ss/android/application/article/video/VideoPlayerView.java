package com.ss.android.application.article.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.player.Player;

/**
 * The view a video plays in, with its controls (AdRenderView): the player hands it its state and
 * gets the surface through PlayerStateListener.
 */
public interface VideoPlayerView {

    /**
     * Sets up the view before use; params and reporter are handed in together with the context.
     */
    void setup(Context context, EventParams params, EventReporter reporter);

    void setVideoBackgroundColor(int colorId);

    void setVideoBackgroundScaleType(ImageView.ScaleType scaleType);

    void bindArticle(Article article);

    void loadCover(String cover, GlideImageLoader2.ImageLoadCallback callback);

    void setPlayState(int state, boolean fullscreen);

    void setMute(boolean muted);

    void setFlags(int flags);

    void setIMediaPlayer(Player player);

    void setLayoutMode(boolean isWhRatioSmall, boolean allowFullScreen);

    void setRenderSwipeCallback(RenderSwipeCallback callback);

    /** True once the surface to draw on is there. */
    boolean isPlayerReady();

    View getView();

    void setAutoRotate(boolean enable);

    boolean getScreenOn();

    void setVideoFullscreenBtn(boolean enable);

    void setVideoFullScreenSetting(boolean enable);

    void setVideoOritation(boolean enable);

    void setSize(int width, int height);

    /**
     * The player gets the surface only through this listener. Without one set, it never learns
     * when the surface comes, changes or goes.
     */
    void setPlayerCallback(PlayerStateListener playerCallback);

    void setSeekListener(VideoPlayer.VideoSeekListener seekListener);

    void setMirror(boolean visible);

    void setShowLoading(boolean show);

    void setShowTimeBar(boolean show);

    void setShowProgress(boolean show);

    void setAdMode(boolean isAdMode);

    void setTitle(String title);

    void setShowBackButton(boolean show);

    void setGestureEnabled(boolean enabled, boolean canLightnessGesture);

    void updateProgress(long elapsedTime, long totalTime, int bufferPercent);

    void setShowTopBar(boolean show);

    void setProgressEnabled(boolean isPlaying, boolean isEnding);

    void setShowBottomBar(boolean show);

    void setDuration(long duration);

    boolean isViewAttached(View v);

    void setShowLight(boolean showLight);

    void resetView();

    /** Takes a player and shows its picture (a surface of the view). */
    interface MediaPlayerConsumer {
        void onMediaPlayerSet(Player player);
    }

    /** Told when the view's surface comes, changes or goes. */
    interface PlayerStateListener {
        /**
         * The surface is ready. The listener hands it the player through onMediaPlayerSet so the
         * picture shows.
         */
        void onPlayerAttached(MediaPlayerConsumer surface);

        /**
         * The surface's size changed; width and height are its new size.
         */
        void onPlayerResize(MediaPlayerConsumer surface, int width, int height);

        /**
         * The view turned. narrowWidth and narrowHeight come with the picture's videoWidth so the
         * listener can fit the picture again.
         */
        void onPlayerRotate(MediaPlayerConsumer surface, int narrowWidth, int narrowHeight, int videoWidth);
    }

    /** Handed to the view for swipes on the picture. */
    interface RenderSwipeCallback {
    }
}
