package com.ss.android.application.article.video;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * A VideoControls that reports nothing: the ad player's playbacks are not article video events.
 */
public class EmptyVideoPlayerListener implements VideoControls {
    /**
     * Nothing is bound, so later calls have no article, reporter or parameters to report against.
     */
    @Override
    public void bindPlayer(EventReporter eventSender, Article article, EventParams eventParams) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void playUrl(String preleechHitValue) {
    }

    @Override
    public void showControls() {
    }

    @Override
    public void showCover(String leechUrl) {
    }

    @Override
    public void stopPlayback() {
    }

    /**
     * Start, stop and every other step are ignored, so playback itself goes on as the player
     * drives it.
     */
    @Override
    public void startPlayback(String tag, String extraTag, float endPosition, boolean successiveDegrade) {
    }

    @Override
    public void savePosition(int position) {
    }

    @Override
    public void resumePlayback() {
    }

    @Override
    public void onFirstPlay() {
    }

    @Override
    public void releaseResources() {
    }

    /**
     * Errors are dropped as well, so a failed ad playback sends no error event through this
     * listener.
     */
    @Override
    public void showError(boolean autoplay, String videoMediaSource) {
    }

    @Override
    public void setVideoSize(int position, int reason, int type) {
    }

    @Override
    public void setPlayMode(int value) {
    }

    @Override
    public void setProgress(int playerType) {
    }

    @Override
    public void onFullscreenChanged(boolean cache, int length) {
    }

    @Override
    public void setLoopCount(int loopCount) {
    }

    @Override
    public void setCurrentPosition(long position) {
    }
}
