/*
 * An abstract VideoPlayer that forwards nearly every call unchanged to a wrapped player, so
 * subclasses override only what they intercept. The wrapped player is fixed at construction and
 * may be swapped later through setDelegate. initialize also keeps a weak handle to the activity,
 * which subclasses read through getActivity. getDuration is the one call that does not forward: it
 * returns 0 without consulting the wrapped player. getStatHelper is the only forwarding call that
 * checks the wrapped player for null.
 */
package com.ss.android.application.article.video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

import java.lang.ref.WeakReference;

/**
 * Proxy for {@link VideoPlayer}.
 */

public abstract class DelegatingVideoController implements VideoPlayer {

    /**
     * Target of every forwarded call; the constructor never leaves it null, but setDelegate can.
     */
    private VideoPlayer delegate;
    /**
     * Held weakly so this controller does not keep a finished activity alive; it stays null until
     * initialize runs.
     */
    private WeakReference<FragmentActivity> activityRef;

    /**
     * A null argument is replaced with an EmptyVideoListener, so forwarded calls made right after
     * construction never hit a null target.
     */
    public DelegatingVideoController(VideoPlayer delegate) {
        this.delegate = delegate;
        if (this.delegate == null) {
            this.delegate = new EmptyVideoListener();
        }
    }

    protected VideoPlayer getDelegate() {
        return delegate;
    }

    /**
     * Stores the argument as given, with no null substitution, unlike the constructor.
     */
    protected void setDelegate(VideoPlayer delegate) {
        this.delegate = delegate;
    }

    /**
     * Try to get activity wrapped.
     */
    @Nullable
    protected FragmentActivity getActivity() {
        // Null before initialize has run, or once the activity has been garbage-collected.
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public void initialize(@NonNull FragmentActivity activity, @NonNull VideoConfig config) {
        // The wrapped player is initialized first; if it throws, activityRef keeps its previous
        // value.
        delegate.initialize(activity, config);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setProgressListener(PlaybackProgressListener progressListener) {
        delegate.setProgressListener(progressListener);
    }

    @Override
    public VideoPlayerView getRenderView() {
        return delegate.getRenderView();
    }

    @Override
    public void loadVideo(Article article, int width, int height, boolean autoPlay, ItemFilter itemFilter) {
        delegate.loadVideo(article, width, height, autoPlay, itemFilter);
    }

    @Override
    public void loadAdVideo(@NonNull AdItem ad, boolean autoplay, boolean isRecommendedAd, int width, int height) {
        delegate.loadAdVideo(ad, autoplay, isRecommendedAd, width, height);
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public boolean release(boolean forceRelease) {
        return delegate.release(forceRelease);
    }

    @Override
    public void updateArticleStats(@Nullable EventReporter helper, Article article) {
        delegate.updateArticleStats(helper, article);
    }

    @Override
    public boolean isFullscreen() {
        return delegate.isFullscreen();
    }

    @Override
    public boolean isPlaying() {
        return delegate.isPlaying();
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public Article getArticle() {
        return delegate.getArticle();
    }

    @Override
    public String getVideoUrl() {
        return delegate.getVideoUrl();
    }

    @Override
    public long getCurrentPosition() {
        return delegate.getCurrentPosition();
    }

    @Override
    public void onResume(Context context) {
        delegate.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        delegate.onPause(context);
    }

    @Override
    public boolean onBackPressed() {
        return delegate.onBackPressed();
    }

    @Override
    public int getPlayState() {
        return delegate.getPlayState();
    }

    @Override
    public boolean isPaused() {
        return delegate.isPaused();
    }

    @Override
    public boolean isBuffering() {
        return delegate.isBuffering();
    }

    @Override
    public boolean isLoading() {
        return delegate.isLoading();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        delegate.onVideoSizeChanged(width, height);
    }

    @Override
    public boolean isOwnedBy(Context context) {
        return delegate.isOwnedBy(context);
    }

    /**
     * Returns the same object as getDelegate, but publicly, so code outside the hierarchy can
     * reach the wrapped player.
     */
    public VideoPlayer getWrapped() {
        return delegate;
    }

    @Override
    public EventParams getStatHelper() {
        // The null check only matters after setDelegate(null), since the constructor substitutes
        // an empty player.
        return delegate != null ? delegate.getStatHelper() : null;
    }
}
