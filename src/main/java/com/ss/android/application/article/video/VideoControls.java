package com.ss.android.application.article.video;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * Told of each step of a playback (loading, start, stop, errors, size, position) by the player
 * that plays it; VideoStatsTracker reports them as video events.
 */
public interface VideoControls {
    void bindPlayer(EventReporter eventSender, Article article, EventParams eventParams);

    void onFullscreenEnter();

    void onFullscreenExit();

    void onVideoStarted(String preleechHitValue);

    void onPlaying();

    void setLeechUrl(String leechUrl);

    void onPlayPaused();

    void sendVideoError(String tag, String extraTag, float endPosition, boolean successiveDegrade);

    void sendVideoOver(int position);

    void onLoadStart();

    void onFirstPlay();

    void sendVideoCancel();

    void setAutoPlay(boolean autoplay, String videoMediaSource);

    void onStallStart(int position, int reason, int type);

    void onStallEnd(int result);

    void setMediaPlayerType(int playerType);

    void setCacheInfo(boolean cache, int length);

    void setLoopCount(int loopCount);

    void setMediaSize(long size);
}
