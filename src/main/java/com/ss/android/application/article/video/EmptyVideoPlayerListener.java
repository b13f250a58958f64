package com.ss.android.application.article.video;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * A VideoControls that reports nothing: the ad player's playbacks are not article video events.
 */
public class EmptyVideoPlayerListener implements VideoControls {
    @Override
    public void bindPlayer(EventReporter eventSender, Article article, EventParams eventParams) {
    }

    @Override
    public void onFullscreenEnter() {
    }

    @Override
    public void onFullscreenExit() {
    }

    @Override
    public void onVideoStarted(String preleechHitValue) {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void setLeechUrl(String leechUrl) {
    }

    @Override
    public void onPlayPaused() {
    }

    @Override
    public void sendVideoError(String tag, String extraTag, float endPosition, boolean successiveDegrade) {
    }

    @Override
    public void sendVideoOver(int position) {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onFirstPlay() {
    }

    @Override
    public void sendVideoCancel() {
    }

    @Override
    public void setAutoPlay(boolean autoplay, String videoMediaSource) {
    }

    @Override
    public void onStallStart(int position, int reason, int type) {
    }

    @Override
    public void onStallEnd(int result) {
    }

    @Override
    public void setMediaPlayerType(int playerType) {
    }

    @Override
    public void setCacheInfo(boolean cache, int length) {
    }

    @Override
    public void setLoopCount(int loopCount) {
    }

    @Override
    public void setMediaSize(long size) {
    }
}
