/*
 * Implements VideoPlayer with no behavior. Each void callback ignores its arguments, and each
 * query returns a fixed default: false for flags, null for objects, and zero for position,
 * duration and play state. No state is kept, so calls may come in any order and any number of
 * times and still give the same results.
 */
package com.ss.android.application.article.video;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * A null implementation of {@link VideoPlayer}
 */
public class EmptyVideoListener implements VideoPlayer {
    @Override
    public void onVideoSizeChanged(final int width, final int height) {

    }

    @Override
    public void onPlayEvent(final int eventId, final boolean muteSound, String action) {

    }

    @Override
    public void onResume(final Context context) {

    }

    @Override
    public void onPause(final Context context) {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean release(final boolean forceRelease) {
        // Returns false whether or not forceRelease is set, because nothing is ever held that
        // could be released.
        return false;
    }

    @Override
    public void initialize(final FragmentActivity activity, final VideoConfig config) {

    }

    @Override
    public void updateArticleStats(final EventReporter reporter, final Article article) {

    }

    @Override
    public void loadVideo(final Article article, final int attachIndex, final int mediaIndex,
        final boolean autoPlay, final ItemFilter listener) {

    }

    @Override
    public void loadAdVideo(final AdItem ad, final boolean fullScreen,
        final boolean forceLandscape, final int width, final int height) {

    }

    @Override
    public VideoPlayerView getRenderView() {
        // Callers that go through this player get null here and from the other object getters, so
        // they must check for null before using the view, stats, article or URL.
        return null;
    }

    @Override
    public EventParams getStatHelper() {
        return null;
    }

    @Override
    public void setProgressListener(final PlaybackProgressListener listener) {

    }

    @Override
    public boolean isOwnedBy(final Context context) {
        return false;
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public Article getArticle() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Zero is returned as a plain number and is not tied to any named play-state constant in this
     * class.
     */
    @Override
    public int getPlayState() {
        return 0;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
