package com.ss.android.application.article.video;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * A video player of the app as its screens drive it: a list or detail player (AdVideoManager,
 * YoutubeVideoController), a proxy of one (DelegatingVideoController) or none (EmptyVideoListener).
 */
public interface VideoPlayer {

    void initialize(FragmentActivity activity, VideoConfig config);

    void loadVideo(Article article, int attachIndex, int mediaIndex, boolean autoPlay, ItemFilter listener);

    void loadAdVideo(AdItem ad, boolean fullScreen, boolean forceLandscape, int width, int height);

    void onPlayEvent(int eventId, boolean muteSound, String action);

    void onVideoSizeChanged(int width, int height);

    void onResume(Context context);

    void onPause(Context context);

    void onStart();

    void onStop();

    void reset();

    /** Returns whether the player was released. */
    boolean release(boolean forceRelease);

    void updateArticleStats(EventReporter reporter, Article article);

    VideoPlayerView getRenderView();

    EventParams getStatHelper();

    void setProgressListener(PlaybackProgressListener listener);

    boolean isOwnedBy(Context context);

    boolean isFullscreen();

    boolean isPlaying();

    boolean onBackPressed();

    Article getArticle();

    String getVideoUrl();

    long getCurrentPosition();

    long getDuration();

    int getPlayState();

    boolean isPaused();

    boolean isBuffering();

    boolean isLoading();

    /** Whether a video is shown: playing or paused on screen. */
    default boolean isVideoVisible() {
        return isPlaying() || isPaused();
    }

    /** This version's players keep no flag that holds off a release: release(false) decides alone. */
    default boolean isPreventRelease() {
        return false;
    }

    default void clearPreventRelease() {
    }

    /** Told of each playback's progress, of its end (onPlaybackStart: what follows the video starts, as the page's post-video ad) and of the player letting it go (onPlaybackEnd). */
    interface PlaybackProgressListener {
        void onProgress(long currentPosition, long duration);

        void onPlaybackStart();

        void onPlaybackEnd();
    }

    /** Handed to the player config as its state listener. */
    interface ResumePreloadListener {
    }

    /** Told when the player enters or leaves full screen. */
    interface FullscreenListener extends ResumePreloadListener {
        void onFullscreen(boolean fullscreen);
    }

    /** Told of clicks, touches and seeks on the player's controls. */
    interface VideoSeekListener {
        void onClick(View view);

        boolean onTouch(View view);

        void onSeekChanged(SeekBar bar, int progress, boolean fromUser);

        void onSeekStart(SeekBar bar);

        void onSeekStop(SeekBar bar);

        void onSeekEnabled(boolean enabled);
    }

    /** A VideoSeekListener that does nothing: callers override what they need. */
    class DefaultVideoListener implements VideoSeekListener {
        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onTouch(View view) {
            return false;
        }

        @Override
        public void onSeekChanged(SeekBar bar, int progress, boolean fromUser) {
        }

        @Override
        public void onSeekStart(SeekBar bar) {
        }

        @Override
        public void onSeekStop(SeekBar bar) {
        }

        @Override
        public void onSeekEnabled(boolean enabled) {
        }
    }

    /** Decides, for a loaded video model, whether it takes over the playback (true) or not. */
    interface ItemFilter {
        boolean accept(VideoModel model);
    }
}
