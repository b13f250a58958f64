package com.ss.android.application.article.video;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * Told of each step of a playback (loading, start, stop, errors, size, position) by the player
 * that plays it; VideoStatsTracker reports them as video events.
 */
public interface VideoControls {
    /**
     * Like every method here, this returns nothing, so listeners only observe. An implementation
     * that ignores every call, as EmptyVideoPlayerListener does, is valid.
     */
    void bindPlayer(EventReporter eventSender, Article article, EventParams eventParams);

    void showLoading();

    void hideLoading();

    void playUrl(String preleechHitValue);

    void showControls();

    void showCover(String leechUrl);

    void stopPlayback();

    void startPlayback(String tag, String extraTag, float endPosition, boolean successiveDegrade);

    void savePosition(int position);

    void resumePlayback();

    void onFirstPlay();

    void releaseResources();

    void showError(boolean autoplay, String videoMediaSource);

    void setVideoSize(int position, int reason, int type);

    void setPlayMode(int value);

    void setProgress(int playerType);

    void onFullscreenChanged(boolean cache, int length);

    void setLoopCount(int loopCount);

    void setCurrentPosition(long position);
}
